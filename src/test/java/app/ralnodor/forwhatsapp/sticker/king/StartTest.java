package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void providerLoadsTheServersPacksAndCachesThem() {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.idleUntil(() -> count(context) == 4);

        StickerContentProvider fresh = Robolectric.buildContentProvider(StickerContentProvider.class).create().get();
        assertEquals(4, fresh.getStickerPacks().size());
    }

    private static int count(Context context) {
        try (Cursor cursor = context.getContentResolver().query(StickerContentProvider.metadataUri, null, null, null, null)) {
            return cursor == null ? -1 : cursor.getCount();
        } catch (NullPointerException notLoadedYet) {
            return -1;
        }
    }
}

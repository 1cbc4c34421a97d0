/*
 * Checks that the sticker provider begins with no packs, fills itself from the server's list, and
 * keeps what it got, so that a second provider made afterwards reports all four packs at once
 * without waiting.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class StartTest {

    @Test
    public void providerLoadsTheServersPacksAndCachesThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Queried right after start, before the load has come back, so no rows are expected.
        assertEquals(0, context.getContentResolver().query(StickerContentProvider.metadataUri, null, null, null, null).getCount());
        StandIn.providerLoaded(context);

        // A separate provider instance, queried with no wait, so its four rows can only come from
        // what the first load stored.
        StickerContentProvider fresh = Robolectric.buildContentProvider(StickerContentProvider.class).create().get();
        assertEquals(4, fresh.query(StickerContentProvider.metadataUri, null, null, null, null).getCount());
    }
}

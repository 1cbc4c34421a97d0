/*
 * Checks the entry screen's gallery button. With the provider loaded but no pack files on disk, it
 * shows the loader's error for the first missing sticker; once all four packs are downloaded, it
 * opens the list screen with them.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class EntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void galleryOpensTheDownloadedPacksOrTellsWhatIsMissing() throws Exception {
        StandIn.providerLoaded(app);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        TextView error = entry.findViewById(R.id.error_message);
        entry.findViewById(R.id.btngallerysticker).performClick();
        // The error text arrives after background loading, so the test idles until it is
        // non-empty.
        StandIn.idleUntil(() -> error.getText().length() > 0);
        // Coffee Cups is pack 1, so its first sticker is the first file the loader finds missing.
        assertEquals("Error: Asset file doesn't exist. pack: Coffee Cups, sticker: image1.webp", error.getText().toString());

        for (int id = 1; id <= 4; id++) {
            StandIn.downloaded(app, id);
        }
        entry.findViewById(R.id.btngallerysticker).performClick();
        StandIn.idleUntil(() -> shadowOf(entry).peekNextStartedActivity() != null);
        Intent list = shadowOf(entry).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(4, HomeTest.packsOf(list).size());
    }
}

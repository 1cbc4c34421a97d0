/*
 * Checks StickerPackLoader against the provider and downloaded files. A full download yields four
 * packs whose stickers carry their on-disk sizes, and each kind of broken file makes loading fail
 * with a message naming the pack and file.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class LoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String error() {
        // Returns only the message of the IllegalStateException that loading must throw.
        return assertThrows(IllegalStateException.class, () -> StickerPackLoader.loadStickerPacks(app)).getMessage();
    }

    @Test
    public void loadsDownloadedPacksWithStickerSizes() throws Exception {
        StandIn.providerLoaded(app);
        for (int id = 1; id <= 4; id++) {
            StandIn.downloaded(app, id);
        }
        List<StickerPack> packs = StickerPackLoader.loadStickerPacks(app);
        assertEquals(4, packs.size());
        assertEquals("sticker_packs/2/tray.png", packs.get(1).getIcon());
        StickerInfo sticker = packs.get(3).getStickers().get(3);
        assertEquals("image4.webp", sticker.fileName);
        // The recorded size is the byte length of the downloaded file.
        assertEquals(new File(app.getFilesDir(), "stickerpacks/4/image4.webp").length(), sticker.size);
    }

    @Test
    public void reportsWhatIsWrongWithThePacks() throws Exception {
        StandIn.providerLoaded(app);
        for (int id = 1; id <= 4; id++) {
            StandIn.downloaded(app, id);
        }
        File packs = new File(app.getFilesDir(), "stickerpacks");
        new File(packs, "3/tray.png").delete();
        // Each later step breaks an earlier pack and its error takes over from this one, showing
        // that packs are checked in order and the first failure wins.
        assertEquals("cannot open tray image, pack: Lemonade, file: tray.png", error());
        new File(packs, "2/image2.webp").delete();
        assertEquals("Asset file doesn't exist. pack: Tea Time, sticker: image2.webp", error());
        new File(packs, "1/image3.webp").delete();
        new File(packs, "1/image3.webp").createNewFile();
        // An existing zero-byte file fails with its own message, distinct from a missing file.
        assertEquals("Asset file is empty, pack: Coffee Cups, sticker: image3.webp", error());

        Hawk.put("STICKER_PACK_LIST", new ArrayList<StickerPack>());
        // With the stored list emptied and the provider registered again, loading fails for having
        // no pack at all.
        Robolectric.setupContentProvider(StickerContentProvider.class, StickerContentProvider.metadataUri.getAuthority());
        assertEquals("There should be at least one sticker pack in the app", error());
    }
}

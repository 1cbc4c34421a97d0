/*
 * Pins the low-level rules the screens rely on: the preference store's int lists, the
 * contents.json parser's refusals, the pack check's bounds and order, the whitelist query in
 * AppUtils, and how many preview images a narrow list row holds. WhitelistCheck is registered at
 * the consumer app's whitelist authority so that AppUtils.isPackAdded gets a real cursor to read.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on. */
@RunWith(StandInRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferenceStoreKeepsIntLists() {
        PreferenceStore store = new PreferenceStore(app);
        // An unset key reads as an empty list, not null.
        assertEquals(Collections.emptyList(), store.getIntList("KEYS_DOWNLOAD"));
        store.putIntList("KEYS_DOWNLOAD", new ArrayList<>(Arrays.asList(12, 3, 40)));
        // Order is kept as stored, not sorted.
        assertEquals(Arrays.asList(12, 3, 40), store.getIntList("KEYS_DOWNLOAD"));
    }

    @Test
    public void contentFileParserRefusesIncompleteOrUnreadableFiles() {
        // Every other required field is present, so the first to fail is publisher.
        String noPublisher = "{\"sticker_packs\":[{\"identifier\":\"1\",\"name\":\"Cats\",\"tray_image_file\":\"tray.png\","
                + "\"stickers\":[{\"image_file\":\"image1.webp\",\"emojis\":[\"a\"]}]}]}";
        IllegalStateException missing = assertThrows(IllegalStateException.class,
                () -> ContentFileParser.parseStickerPacks(new ByteArrayInputStream(noPublisher.getBytes(StandardCharsets.UTF_8))));
        assertTrue(missing.getMessage().startsWith("publisher is required"));
        // A lone "[" is not valid JSON, so the parser's JSONException comes back as IOException.
        assertThrows(IOException.class, () -> ContentFileParser.parseStickerPacks(new ByteArrayInputStream("[".getBytes(StandardCharsets.UTF_8))));
    }

    /**
     * Builds pack 7 with stickers image1.webp up to image<n>.webp, each with one emoji; no files
     * exist for this pack.
     */
    private static StickerPack packWith(int stickers) {
        StickerPack pack = new StickerPack("7", "Dots", "Sticker King", "tray.png", "", "", "", "", 0);
        List<StickerInfo> list = new ArrayList<>();
        for (int i = 1; i <= stickers; i++) {
            list.add(new StickerInfo("image" + i + ".webp", Collections.singletonList("a")));
        }
        pack.setStickers(list);
        return pack;
    }

    @Test
    public void packCheckHoldsWhatsAppsBounds() {
        // Both sides of the bounds fail, with the actual count in the message.
        assertEquals("sticker pack should have between 3 and 30 stickers, pack: Dots, it has 2",
                assertThrows(IllegalStateException.class, () -> StickerPackInstaller.installStickerPack(app, packWith(2))).getMessage());
        assertEquals("sticker pack should have between 3 and 30 stickers, pack: Dots, it has 31",
                assertThrows(IllegalStateException.class, () -> StickerPackInstaller.installStickerPack(app, packWith(31))).getMessage());
        StickerPack noPublisher = packWith(3);
        noPublisher.publisher = "";
        // Publisher is checked before the count, though here the count of 3 would pass anyway.
        assertEquals("sticker pack publisher is empty, pack: Dots",
                assertThrows(IllegalStateException.class, () -> StickerPackInstaller.installStickerPack(app, noPublisher)).getMessage());
        // Thirty stickers pass every field and count check, so the first failure is opening the
        // tray image, which pack 7 lacks.
        assertEquals("cannot open tray image, pack: Dots, file: tray.png",
                assertThrows(IllegalStateException.class, () -> StickerPackInstaller.installStickerPack(app, packWith(30))).getMessage());
    }

    /** Stand-in for WhatsApp's whitelist check: pack 4 of this app's provider is added. */
    public static class WhitelistCheck extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Answers 1 only for pack 4 of this app's authority, so the same query for pack 1
            // reads as not added.
            boolean added = "4".equals(uri.getQueryParameter("identifier"))
                    && "app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider".equals(uri.getQueryParameter("authority"));
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{added ? 1 : 0});
            return cursor;
        }

        /**
         * The remaining overrides do nothing; only query is used.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void packIsAddedOnlyWhenWhatsAppSaysSo() {
        // With neither WhatsApp package installed, the answer is false without any query.
        assertFalse(AppUtils.isPackAdded(app, "4"));

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = AppUtils.whatsAppPackage;
        // Only the consumer app is installed, so the business app imposes no condition.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // Registered at the authority AppUtils builds for the consumer package, so its query
        // reaches WhitelistCheck.
        Robolectric.setupContentProvider(WhitelistCheck.class, "com.whatsapp.provider.sticker_whitelist_check");
        assertTrue(AppUtils.isPackAdded(app, "4"));
        assertFalse(AppUtils.isPackAdded(app, "1"));
    }

    @Test
    @Config(qualifiers = "w200dp")
    public void listFitsPreviewImagesToTheWidth() {
        RecyclerView rows = ListTest.openList(app).findViewById(R.id.sticker_pack_list);
        ViewGroup previews = rows.getChildAt(0).findViewById(R.id.sticker_packs_list_item_image_list);
        // Waits until the row holds as many previews as whole 58dp slots fit its width; at 200dp
        // wide that settles at three.
        StandIn.idleUntil(() -> previews.getChildCount() == previews.getWidth() / (58 * (int) app.getResources().getDisplayMetrics().density));
        assertEquals(3, previews.getChildCount());
    }
}

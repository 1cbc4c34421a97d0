/*
 * Queries this app's sticker provider through the content resolver. It covers pack metadata and
 * sticker rows by pack id, raw sticker and tray files once downloaded, MIME types per path, and
 * rejection of unknown paths and files. Unknown pack ids return empty cursors rather than errors.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class ProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private Uri uri(String path) {
        return Uri.parse("content://app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider/" + path);
    }

    /**
     * Returns the row count of a query, relying on the provider returning a cursor, as it does
     * even for an unknown pack id.
     */
    private int rows(String path) {
        try (Cursor cursor = resolver.query(uri(path), null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void servesPacksStickersAndDownloadedFiles() throws Exception {
        StandIn.providerLoaded(app);
        try (Cursor pack = resolver.query(uri("metadata/1"), null, null, null, null)) {
            pack.moveToFirst();
            assertEquals(1, pack.getCount());
            assertEquals("Coffee Cups", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        assertEquals(0, rows("metadata/9"));
        try (Cursor stickers = resolver.query(uri("stickers/1"), null, null, null, null)) {
            stickers.moveToFirst();
            assertEquals(3, stickers.getCount());
            assertEquals("image1.webp", stickers.getString(0));
            // Column 0 holds the file name and column 1 the sticker's emojis joined with commas.
            assertEquals("☕,☕", stickers.getString(1));
        }
        assertEquals(0, rows("stickers/9"));

        StandIn.downloaded(app, 1);
        // Asset reads need the pack downloaded first, and the stream must match the file's bytes
        // exactly.
        try (InputStream asset = resolver.openInputStream(uri("stickers_asset/1/image2.webp"))) {
            byte[] expected = Files.readAllBytes(new File(app.getFilesDir(), "stickerpacks/1/image2.webp").toPath());
            assertArrayEquals(expected, readAll(asset));
        }

        // Listing paths give dir types and a single pack gives an item type, both built from the
        // authority plus the table name.
        assertEquals("vnd.android.cursor.dir/vnd.app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider.metadata", resolver.getType(uri("metadata")));
        assertEquals("vnd.android.cursor.item/vnd.app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider.metadata", resolver.getType(uri("metadata/1")));
        assertEquals("vnd.android.cursor.dir/vnd.app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider.stickers", resolver.getType(uri("stickers/1")));
        // Asset types follow the file: webp for stickers and png for the tray. A name not in the
        // pack throws, even with a webp extension.
        assertEquals("image/webp", resolver.getType(uri("stickers_asset/1/image1.webp")));
        assertEquals("image/png", resolver.getType(uri("stickers_asset/1/tray.png")));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(uri("stickers_asset/1/other.webp")));
        // A path outside the known patterns throws on query.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(uri("unknown"), null, null, null, null));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Reads in 1024-byte chunks until end of stream; the caller closes the stream.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}

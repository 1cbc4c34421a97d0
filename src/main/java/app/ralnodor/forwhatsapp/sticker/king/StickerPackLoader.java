/*
 * Loads every sticker pack that the app's own content provider exposes and prepares it for
 * install. loadStickerPacks queries the metadata URI and turns each row into a StickerPack. It
 * rejects duplicate identifiers and an empty result, then for each pack fetches its sticker rows,
 * reads each sticker's asset to record its byte size, and hands the pack to StickerPackInstaller.
 * Pack and asset URIs share one authority and differ by their "stickers" or "stickers_asset" path
 * segment. A missing, empty or unreadable asset stops the whole load with an
 * IllegalStateException.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

public class StickerPackLoader {

    private static Uri buildPackUri(String identifier) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider")
                .appendPath("stickers")
                .appendPath(identifier)
                .build();
    }

    /**
     * For pack "cats" and file "a.webp" the path is stickers_asset/cats/a.webp under the same
     * authority.
     */
    public static Uri buildAssetUri(String packIdentifier, String fileName) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider")
                .appendPath("stickers_asset")
                .appendPath(packIdentifier)
                .appendPath(fileName).build();
    }

    public static ArrayList<StickerPack> loadStickerPacks(Context context) {
        Cursor cursor =
                context.getContentResolver().query(StickerContentProvider.metadataUri, null, null, null, null);
        // ContentResolver.query may return null when the provider is unavailable; that case is
        // treated as fatal.
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider");
        }
        HashSet<String> identifierSet = new HashSet<>();
        ArrayList<StickerPack> packList = readPacksFromCursor(cursor);
        // The cursor is closed right after reading and before validation, so the throws below
        // cannot leave it open.
        cursor.close();
        for (StickerPack stickerPack : packList) {
            // The first pack with an identifier is kept in the set; any later pack with the same
            // identifier throws.
            if (identifierSet.contains(stickerPack.identifier)) {
                throw new IllegalStateException("sticker pack identifiers should be unique, there are more than one pack with identifier:" + stickerPack.identifier);
            } else {
                identifierSet.add(stickerPack.identifier);
            }
        }
        // Checked after the duplicate scan; an empty provider passes that loop and fails here.
        if (packList.isEmpty()) {
            throw new IllegalStateException("There should be at least one sticker pack in the app");
        }
        // Packs are loaded and installed one at a time, so a failure on a later pack leaves
        // earlier packs already passed to the installer.
        for (StickerPack stickerPack : packList) {
            List<StickerInfo> stickerFiles = loadStickersForPack(context, stickerPack);
            stickerPack.setStickers(stickerFiles);

            StickerPackInstaller.installStickerPack(context, stickerPack);
        }
        return packList;
    }

    /**
     * Reads one pack per row with a do/while after moveToFirst; an empty cursor gives no packs.
     */
    private static ArrayList<StickerPack> readPacksFromCursor(Cursor cursor) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        if (!cursor.moveToFirst()) return packs;
        do {
            // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks a
            // column, so every listed column is required.
            String identifier = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_identifier"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_name"));
            String publisher = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_publisher"));
            String trayImageFile = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_icon"));
            String androidPlayStoreLink = cursor.getString(cursor.getColumnIndexOrThrow(
                    "android_play_store_link"));
            String iosAppLink = cursor.getString(cursor.getColumnIndexOrThrow(
                    "ios_app_download_link"));
            String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_publisher_email"));
            String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_publisher_website"));
            String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_privacy_policy_website"));
            String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow(
                    "sticker_pack_license_agreement_website"));

            StickerPack stickerPack = new StickerPack(identifier, name, publisher, trayImageFile,
                    publisherEmail, publisherWebsite, privacyPolicyWebsite,
                    licenseAgreementWebsite, 0);
            stickerPack.setAndroidPlayStoreLink(androidPlayStoreLink);
            stickerPack.setIosAppLink(iosAppLink);
            // Joins the folder, identifier and tray file name; identifier "cats" with "tray.png"
            // gives "sticker_packs/cats/tray.png".
            stickerPack.setIcon("sticker_packs/" + identifier + "/" + trayImageFile);
            packs.add(stickerPack);
        } while (cursor.moveToNext());
        return packs;
    }

    private static List<StickerInfo> loadStickersForPack(Context context, StickerPack stickerPack) {
        List<StickerInfo> stickerFiles = fetchFromContentProvider(stickerPack.identifier,
                context.getContentResolver());
        for (StickerInfo sticker : stickerFiles) {
            // Each asset is read fully into memory only to learn its length for setSize.
            try {
                byte[] bytesInWebP = readAssetBytes(stickerPack.identifier,
                        sticker.fileName, context.getContentResolver());
                // This IllegalStateException is not caught by the multi-catch below, so an empty
                // asset surfaces with this message and not the "doesn't exist" one.
                if (bytesInWebP.length <= 0) {
                    throw new IllegalStateException("Asset file is empty, pack: " + stickerPack.name
                            + ", sticker: " + sticker.fileName);
                }
                sticker.setSize(bytesInWebP.length);
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalStateException("Asset file doesn't exist. pack: " + stickerPack.name
                        + ", sticker: " + sticker.fileName, e);
            }
        }
        return stickerFiles;
    }

    private static List<StickerInfo> fetchFromContentProvider(String identifier, ContentResolver contentResolver) {
        Uri uri = buildPackUri(identifier);
        Cursor cursor = contentResolver.query(uri, new String[]{"sticker_file_name", "sticker_emoji"}, null, null, null);
        List<StickerInfo> stickerFiles = new ArrayList<>();
        // A null cursor or zero rows gives an empty list, and loadStickersForPack then returns
        // that pack with no stickers and no error.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                String emojisConcatenated = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                // "a,b" becomes ["a", "b"]; Arrays.asList gives a fixed-size list, so it cannot be
                // added to later.
                List<String> emojis = Arrays.asList(emojisConcatenated.split(","));
                StickerInfo sticker = new StickerInfo(fileName, emojis);
                stickerFiles.add(sticker);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return stickerFiles;
    }

    public static byte[] readAssetBytes(String identifier, String fileName, ContentResolver contentResolver) throws IOException {
        Uri uri = buildAssetUri(identifier, fileName);
        // Both streams are closed on every path, including the IOException thrown below for a null
        // stream.
        try (InputStream inputStream = contentResolver.openInputStream(uri);
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            if (inputStream == null) {
                throw new IOException("cannot read sticker asset:" + identifier + "/" + fileName);
            }
            int read;
            // Copies in 16 KiB chunks until read returns -1; the result is exactly the asset's
            // bytes.
            int bufferSize = 16 * 1024;
            byte[] data = new byte[bufferSize];

            while ((read = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, read);
            }
            return buffer.toByteArray();
        }
    }

}

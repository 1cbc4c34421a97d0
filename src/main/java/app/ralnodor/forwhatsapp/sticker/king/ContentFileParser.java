/*
 * Turns a contents.json stream into StickerPack objects. The whole stream is buffered and decoded
 * as UTF-8, the top-level store links are copied onto every pack, and each pack and its stickers
 * are read through a helper that rejects absent or empty required fields. JSON syntax errors
 * surface as IOException and missing required values as IllegalStateException.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

/**
 * Reads the contents.json layout into packs with their stickers and store links.
 */
public class ContentFileParser {

    /**
     * Throws IOException when the stream is not JSON, IllegalStateException when a required
     * field is missing or empty.
     */
    public static List<StickerPack> parseStickerPacks(InputStream contentsInputStream) throws IOException, IllegalStateException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[4096];
        int read;
        // Reads until end of stream. The stream is not closed here, so the caller still owns it.
        while ((read = contentsInputStream.read(data)) != -1) {
            buffer.write(data, 0, read);
        }
        try {
            JSONObject contents = new JSONObject(buffer.toString("UTF-8"));
            // optString gives an empty string when a link is absent, so packs then carry empty
            // links rather than null.
            String androidPlayStoreLink = contents.optString("android_play_store_link");
            String iosAppLink = contents.optString("ios_app_store_link");
            // A missing sticker_packs array throws JSONException, which is rethrown below as
            // IOException. An empty array gives an empty list.
            JSONArray packsJson = contents.getJSONArray("sticker_packs");
            List<StickerPack> stickerPacks = new ArrayList<>();
            for (int i = 0; i < packsJson.length(); i++) {
                StickerPack stickerPack = readStickerPack(packsJson.getJSONObject(i));
                stickerPack.setAndroidPlayStoreLink(androidPlayStoreLink);
                stickerPack.setIosAppLink(iosAppLink);
                stickerPacks.add(stickerPack);
            }
            return stickerPacks;
        } catch (JSONException e) {
            throw new IOException("contents.json is not readable: " + e.getMessage(), e);
        }
    }

    private static StickerPack readStickerPack(JSONObject packJson) throws JSONException {
        String identifier = required(packJson, "identifier");
        // Java evaluates the arguments left to right, so when several required fields are missing,
        // the first in the order identifier, name, publisher, tray_image_file is the one reported.
        StickerPack stickerPack = new StickerPack(identifier, required(packJson, "name"),
                required(packJson, "publisher"), required(packJson, "tray_image_file"),
                packJson.optString("publisher_email"), packJson.optString("publisher_website"),
                packJson.optString("privacy_policy_website"), packJson.optString("license_agreement_website"), 0);
        // An absent stickers field is an error, but an empty array passes here and leaves a pack
        // with no stickers.
        JSONArray stickersJson = packJson.optJSONArray("stickers");
        if (stickersJson == null) {
            throw new IllegalStateException("sticker pack " + identifier + " has no stickers field");
        }
        List<StickerInfo> stickers = new ArrayList<>();
        for (int i = 0; i < stickersJson.length(); i++) {
            JSONObject stickerJson = stickersJson.getJSONObject(i);
            List<String> emojis = new ArrayList<>();
            // A sticker without an emojis array gets an empty list.
            JSONArray emojisJson = stickerJson.optJSONArray("emojis");
            for (int j = 0; emojisJson != null && j < emojisJson.length(); j++) {
                emojis.add(emojisJson.getString(j));
            }
            stickers.add(new StickerInfo(required(stickerJson, "image_file"), emojis));
        }
        stickerPack.setStickers(stickers);
        return stickerPack;
    }

    /**
     * Treats absent and empty values alike, and the message names the key and the whole object,
     * e.g. "publisher is required in contents.json: {...}".
     */
    private static String required(JSONObject json, String key) {
        String value = json.optString(key);
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException(key + " is required in contents.json: " + json);
        }
        return value;
    }
}

/*
 * Gson maps a JSON object with a "banner" string and a "sticker_packs" array onto this read-only
 * holder; stickerPacks stays null when the array is absent.
 */
package app.ralnodor.forwhatsapp.sticker.king.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class HomeResponse {
    @SerializedName("banner")
    @Expose
    private String banner;
    @SerializedName("sticker_packs")
    @Expose
    private ArrayList<StickerPack> stickerPacks = null;

    public String getBanner() {
        return banner;
    }

    public ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }
}

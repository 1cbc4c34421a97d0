/*
 * Gson fills this holder from a JSON object with a "name" and a "sticker_packs" array, giving a
 * named group of packs; stickerPacks stays null if the array is missing.
 */
package app.ralnodor.forwhatsapp.sticker.king.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StickerCategory {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("sticker_packs")
    @Expose
    private ArrayList<StickerPack> stickerPacks = null;

    public String getName() {
        return name;
    }

    public ArrayList<StickerPack> getStickerPacks() {
        return stickerPacks;
    }
}

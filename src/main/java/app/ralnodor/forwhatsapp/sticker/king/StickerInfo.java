/*
 * Holds one sticker's file name and emoji list as given at construction; size stays 0 until
 * setSize stores the byte length.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import java.util.List;

/**
 * One sticker of a pack: its file name, its emojis and, once read, its size in bytes.
 */
public class StickerInfo {

    String fileName;
    List<String> emojis;
    long size;

    StickerInfo(String fileName, List<String> emojis) {
        this.fileName = fileName;
        this.emojis = emojis;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

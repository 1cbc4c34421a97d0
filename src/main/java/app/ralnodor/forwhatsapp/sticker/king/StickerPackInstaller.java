/*
 * Validates a pack and throws IllegalStateException naming the first problem found; when every
 * check passes it returns normally and has no other effect. Checks run in a fixed order:
 * identifier, name, publisher, tray image name, sticker count, then opening the tray image through
 * the content resolver.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

/**
 * Checks that a pack read back through the provider is whole before it is shown or handed to
 * WhatsApp.
 */
public class StickerPackInstaller {

    // WhatsApp's bounds on the number of stickers in a pack
    private static final int STICKER_COUNT_MIN = 3;
    /**
     * Both bounds are inclusive: 3 and 30 stickers pass, 2 and 31 fail.
     */
    private static final int STICKER_COUNT_MAX = 30;

    public static void installStickerPack(Context context, StickerPack stickerPack) throws IllegalStateException {
        if (TextUtils.isEmpty(stickerPack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (TextUtils.isEmpty(stickerPack.name)) {
            throw new IllegalStateException("sticker pack name is empty, identifier: " + stickerPack.identifier);
        }
        if (TextUtils.isEmpty(stickerPack.publisher)) {
            throw new IllegalStateException("sticker pack publisher is empty, pack: " + stickerPack.name);
        }
        if (TextUtils.isEmpty(stickerPack.trayImageFile)) {
            throw new IllegalStateException("sticker pack tray image file is empty, pack: " + stickerPack.name);
        }
        // A null sticker list counts as zero, so it fails the minimum.
        int stickerCount = stickerPack.getStickers() == null ? 0 : stickerPack.getStickers().size();
        if (stickerCount < STICKER_COUNT_MIN || stickerCount > STICKER_COUNT_MAX) {
            throw new IllegalStateException("sticker pack should have between " + STICKER_COUNT_MIN + " and " + STICKER_COUNT_MAX + " stickers, pack: " + stickerPack.name + ", it has " + stickerCount);
        }
        try {
            // The bytes read are discarded, since this only proves the tray file can be opened.
            // I/O failures and rejected arguments both become the same "cannot open tray image"
            // error.
            StickerPackLoader.readAssetBytes(stickerPack.identifier, stickerPack.trayImageFile, context.getContentResolver());
        } catch (IOException | IllegalArgumentException e) {
            throw new IllegalStateException("cannot open tray image, pack: " + stickerPack.name + ", file: " + stickerPack.trayImageFile, e);
        }
    }
}

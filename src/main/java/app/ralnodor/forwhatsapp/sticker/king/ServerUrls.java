/*
 * Static URL strings built once, when the class loads, by appending fixed paths to
 * CipherClient.domain(); fontPath alone does not depend on that domain.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import net.idik.lib.cipher.so.CipherClient;

public class ServerUrls {

    public static String stickerPacksUrl = CipherClient.domain() + "public/sticker_packs/";
    public static String publicUrl = CipherClient.domain() + "public/";
    public static String newArrivalsUrl = CipherClient.domain() + "public/newarrivals";
    public static String allBannersUrl = CipherClient.domain() + "public/allbanners";
    public static String fontPath = "fonts/Lycanthrope.ttf";

}

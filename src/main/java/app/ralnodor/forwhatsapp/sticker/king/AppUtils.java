/*
 * Answers two questions about sticker packs by querying content providers: whether each installed
 * WhatsApp app reports a pack as whitelisted, and where this app's own provider keeps a pack's
 * tray icon. isPackAdded first probes the package manager for the consumer and business packages,
 * then asks each installed one through its whitelist-check provider. getIconPath reads one pack
 * row from this app's metadata provider.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

public class AppUtils {

    /**
     * These package names serve both for the install probe and as the prefix of the
     * whitelist-check authority built in isWhitelistedIn.
     */
    public static final String whatsAppPackage = "com.whatsapp";
    public static final String whatsAppBusinessPackage = "com.whatsapp.w4b";

    /**
     * Probes with flags 0 and catches only NameNotFoundException, so that alone means not
     * installed and any other error propagates.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when every installed WhatsApp app says the pack is whitelisted; false when none is
     * installed.
     */
    public static boolean isPackAdded(Context context, String identifier) {
        PackageManager packageManager = context.getPackageManager();
        boolean consumerInstalled = isPackageInstalled(whatsAppPackage, packageManager);
        boolean businessInstalled = isPackageInstalled(whatsAppBusinessPackage, packageManager);
        if (!consumerInstalled && !businessInstalled) {
            return false;
        }
        // An app that is not installed cannot veto. With only the consumer app installed, the
        // business term is true and the result is the consumer app's answer.
        return (!consumerInstalled || isWhitelistedIn(context, whatsAppPackage, identifier))
                && (!businessInstalled || isWhitelistedIn(context, whatsAppBusinessPackage, identifier));
    }

    private static boolean isWhitelistedIn(Context context, String whatsAppPackageName, String identifier) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(whatsAppPackageName + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.metadataUri.getAuthority())
                .appendQueryParameter("identifier", identifier)
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor (no such provider) or an empty one counts as not whitelisted. Only a
            // first row whose result column holds 1 counts as yes, and a cursor without that
            // column throws.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }

    /**
     * The pack's tray icon path under ServerUrls.publicUrl, or null when the provider doesn't know
     * the pack.
     */
    public static String getIconPath(Context context, String identifier) {
        // Queries metadata/<identifier> and prefixes the first row's sticker_pack_icon, so pack 2
        // with icon tray.png gives sticker_packs/2/tray.png.
        Uri uri = StickerContentProvider.metadataUri.buildUpon().appendPath(identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return "sticker_packs/" + identifier + "/" + cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
            }
        }
        return null;
    }
}

/*
 * Reports whether the device has a connected active network, reading the connectivity service
 * through the application singleton so callers need no Context.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {

    /**
     * True when the device has an active network that is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationAndroid.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}

/*
 * Stores the running Application in a static field during onCreate so that getInstance can return
 * it; it returns null until onCreate has run.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.Application;

public class ApplicationAndroid extends Application {

    private static ApplicationAndroid instance;
    public static int unsetIndex = -1;
    public static synchronized ApplicationAndroid getInstance(){
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
    }
}

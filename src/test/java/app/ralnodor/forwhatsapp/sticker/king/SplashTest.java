package app.ralnodor.forwhatsapp.sticker.king;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The runner makes sure the server and its data copy exist before this class's first test runs.
 */
@RunWith(StandInRunner.class)
public class SplashTest {

    /**
     * JUnit makes a new instance for each test, so each test reads the application Robolectric set
     * up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as a tap on its icon does, and waits out the splash. */
    static SplashActivity launch(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the manifest's launcher entry stops pointing at SplashActivity, rather
        // than testing an activity the user never sees first.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The main looper's clock does not move by itself here, so this advances it two seconds
        // and runs every task posted with a delay up to then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return splash;
    }

    /**
     * Grants the permissions first so the splash has nothing to ask and moves on by itself;
     * returns the first activity it started, which getNextStartedActivity also takes off the
     * queue.
     */
    static Intent homeIntent(Application app) {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return shadowOf(launch(app)).getNextStartedActivity();
    }

    @Test
    public void withPermissionsHeldOpensHome() {
        assertEquals(StickerCategoryActivity.class.getName(), homeIntent(app).getComponent().getClassName());
    }

    @Test
    public void permissionResultRunsTheVersionCheck() throws Exception {
        SplashActivity splash = launch(app);
        // No permissions are held in a fresh application, so launching leaves a request pending,
        // and its code is the one the callbacks below must pass back.
        assertEquals(123, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Empties the queue of started activities so the assertions below see only what the
        // permission answers lead to.
        shadowOf(splash).clearNextStartedActivities();
        String[] asked = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

        splash.onRequestPermissionsResult(123, asked, granted);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The home start follows a server answer that arrives off the main thread, so the looper
        // is run until a start is queued.
        StandIn.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(StickerCategoryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The server reads this file again on every request, so editing it changes the very next
        // answer; it is a shared copy and must be restored.
        File store = new File(StandIn.DATA, "store.json");
        String data = new String(Files.readAllBytes(store.toPath()), StandardCharsets.UTF_8);
        // Only the exact text "version": 8 is replaced; if the file's spacing differs nothing
        // changes and the wait below times out.
        Files.write(store.toPath(), data.replace("\"version\": 8", "\"version\": 9").getBytes(StandardCharsets.UTF_8));
        try {
            splash.onRequestPermissionsResult(123, asked, granted);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            // Restored in finally so a timeout still leaves the original data for later tests in
            // the same JVM.
            Files.write(store.toPath(), data.getBytes(StandardCharsets.UTF_8));
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.txtDescription);
        assertEquals("A new version with more packs is out", message.getText().toString());
        // While the update dialog is up, the splash has started nothing.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Renaming the field leaves an answer with no version in it, and the splash must still go
        // home instead of stopping.
        Files.write(store.toPath(), data.replace("\"version\": 8", "\"build\": 8").getBytes(StandardCharsets.UTF_8));
        try {
            splash.onRequestPermissionsResult(123, asked, granted);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            StandIn.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        } finally {
            Files.write(store.toPath(), data.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(StickerCategoryActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsTheNoInternetDialogUntilConnected() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A null active network is what the splash sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(app);
        Dialog offline = ShadowDialog.getLatestDialog();
        assertTrue(offline.isShowing());

        // Retrying while still offline gives a new dialog instance, which must also be showing.
        offline.findViewById(R.id.btnretry).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(offline, again);
        assertTrue(again.isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        again.findViewById(R.id.btnretry).performClick();
        // Once a Wi-Fi connection is reported, retry closes the dialog and no newer dialog
        // replaces it.
        assertFalse(again.isShowing());
        assertEquals(again, ShadowDialog.getLatestDialog());
    }
}

/*
 * Drives the pack details screen end to end. Reached from the first row of the list, it refuses to
 * add before a download, downloads the pack's files into app storage and records the pack id, then
 * hands the pack to WhatsApp through an intent and reacts to the result, rate-us and share. The
 * second test makes a download fail on a missing file and checks that nothing is recorded.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(StandInRunner.class)
public class DetailsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsThePackAndHandsItToWhatsApp() {
        StickerPackListActivity list = ListTest.openList(app);
        ((RecyclerView) list.findViewById(R.id.sticker_pack_list)).getChildAt(0).performClick();
        // The row click starts the details screen asynchronously, so the test idles until an
        // activity has been started before taking its intent.
        StandIn.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The details screen is built from the same intent the list sent, as a normal launch would
        // be.
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.sticker_list)).getAdapter().getItemCount());
        View download = details.findViewById(R.id.imgdownload);

        // Before any download, the add button only shows a toast and starts an animation on the
        // download icon.
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertEquals("First download the sticker pack", ShadowToast.getTextOfLatestToast());
        assertNotNull(download.getAnimation());

        // The download tap waits until the interstitial ad reports loaded.
        StandIn.idleUntil(() -> details.actionInterstitialAd.isLoaded());
        download.performClick();
        File folder = new File(app.getFilesDir(), "stickerpacks/4");
        // Waits for both the last file and the progress dialog to close, so the folder listing and
        // the stored id list below are final.
        StandIn.idleUntil(() -> new File(folder, "tray.png").exists() && !StickerPackDetailsActivity.progressDialog.isShowing());
        // File.list has no defined order, so the names are sorted through a TreeSet before
        // comparing.
        assertEquals(Arrays.asList("image1.webp", "image2.webp", "image3.webp", "image4.webp", "tray.png"), new ArrayList<>(new TreeSet<>(Arrays.asList(folder.list()))));
        assertEquals(Arrays.asList(4), new PreferenceStore(app).getIntList("KEYS_DOWNLOAD"));

        // With pack 4 now downloaded, the same button sends the WhatsApp enable intent instead of
        // the toast.
        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("4", add.getStringExtra("sticker_pack_id"));
        assertEquals("app.ralnodor.forwhatsapp.sticker.king.stickercontentprovider", add.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", add.getStringExtra("sticker_pack_name"));

        // A cancelled result shows the not-added dialog fragment, which appears only after the
        // main looper has run.
        shadowOf(details).receiveResult(add, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag("sticker_pack_not_added"));
        shadowOf(details).receiveResult(add, Activity.RESULT_OK, new Intent());
        // With activity checking on, starting an intent that no installed activity handles throws
        // ActivityNotFoundException, so rate-us falls back to its toast. Checking is switched off
        // again right after.
        shadowOf(app).checkActivities(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnrateus).performClick();
        assertEquals(app.getString(R.string.cannot_find_play_store), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);
        details.findViewById(R.id.btnshare).performClick();
        // Share starts nothing at once; the send intent appears only after further idling.
        assertEquals(null, shadowOf(details).peekNextStartedActivity());
        StandIn.idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_SEND, shadowOf(details).getNextStartedActivity().getAction());

        // A second screen for the same pack checks that a back press finishes it once its ad has
        // loaded.
        StickerPackDetailsActivity again = Robolectric.buildActivity(StickerPackDetailsActivity.class, intent).setup().get();
        StandIn.idleUntil(() -> again.actionInterstitialAd.isLoaded());
        again.onBackPressed();
        StandIn.idleUntil(again::isFinishing);
    }

    @Test
    public void aDownloadThatMissesAFileIsNotRecorded() {
        // Runs AsyncTask work inline on the calling thread, so the failing download completes
        // within the click and one looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fresco.initialize(app); // as the home screen does before any pack opens
        // The icon names a file that does not exist in pack 4's folder, and that is what makes the
        // download fail.
        StickerPack pack = new Gson().fromJson("{\"id\":4,\"name\":\"Cats\",\"icon\":\"sticker_packs/4/missing.png\",\"count\":4}", StickerPack.class);
        StickerPackDetailsActivity details = Robolectric.buildActivity(StickerPackDetailsActivity.class,
                new Intent(app, StickerPackDetailsActivity.class).putExtra("sticker_pack", pack)).setup().get();
        details.findViewById(R.id.imgdownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went's wrong please try again", ShadowToast.getTextOfLatestToast());
        PreferenceStore store = new PreferenceStore(app);
        // A failed download leaves both the id list and the DOWNLOAD flag untouched, so the add
        // button still asks for a download.
        assertEquals(Collections.emptyList(), store.getIntList("KEYS_DOWNLOAD"));
        assertFalse(store.getBoolean("DOWNLOAD", false));

        details.findViewById(R.id.add_to_whatsapp_button).performClick();
        assertEquals("First download the sticker pack", ShadowToast.getTextOfLatestToast());
    }
}

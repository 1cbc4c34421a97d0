/*
 * Tests the thank-you screen reached by pressing back on home. The app list and the native ad both
 * come from the server, which leaves out the app's own entry, so the test waits for both before
 * checking names, install links and the ad's button. The second test swaps a private static URL
 * for one that answers a JSON object instead of an array and checks that the screen stays up with
 * an empty list.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;

import app.ralnodor.forwhatsapp.sticker.king.thankyou.ThankyouActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(StandInRunner.class)
public class ThankyouTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheOtherAppsAndShowsTheNativeAd() {
        StickerCategoryActivity home = HomeTest.openHome(app);
        // Back on home starts the thank-you screen; its intent is taken from the queue and the
        // activity built by hand, since nothing here starts it on its own.
        home.onBackPressed();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<ThankyouActivity> screen = Robolectric.buildActivity(ThankyouActivity.class, intent).setup();
        ThankyouActivity thanks = screen.get();
        RecyclerView apps = thanks.findViewById(R.id.ry_applist);
        LinearLayout nativeAd = thanks.findViewById(R.id.native_ad);
        // Both views fill from server answers, so this waits for two rows, one ad view and text in
        // its switcher.
        StandIn.idleUntil(() -> apps.getChildCount() == 2 && nativeAd.getChildCount() == 1
                && ((TextView) ((TextSwitcher) nativeAd.findViewById(R.id.txt_switcher)).getCurrentView()).getText().length() > 0);

        // Rows keep the order of the server's app list with the current app left out.
        assertEquals("Pocket Notes", ((TextView) apps.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Rain Check", ((TextView) apps.getChildAt(1).findViewById(R.id.name)).getText().toString());
        TextSwitcher adText = nativeAd.findViewById(R.id.txt_switcher);
        // The ad starts on the name of the first app the ads backend returns.
        assertEquals("Pocket Notes", ((TextView) adText.getCurrentView()).getText().toString());

        apps.getChildAt(1).findViewById(R.id.btn_install).performClick();
        Intent store = shadowOf(thanks).getNextStartedActivity();
        // Each row's install button opens the store page for that row's app id, here the second
        // row's.
        assertEquals("market://details?id=org.example.weather", store.getDataString());
        nativeAd.findViewById(R.id.call_to_action).performClick();
        assertEquals("market://details?id=org.example.notes", shadowOf(thanks).getNextStartedActivity().getDataString());

        // Once the screen is gone, the ad no longer turns to its description at the next tick.
        screen.destroy();
        // Waits four and a half seconds of wall time while the looper keeps running, and the
        // switcher must still show the name.
        long nextTick = System.currentTimeMillis() + 4500;
        StandIn.idleUntil(() -> System.currentTimeMillis() > nextTick);
        assertEquals("Pocket Notes", ((TextView) adText.getCurrentView()).getText().toString());
    }

    @Test
    public void anAppListAnswerThatIsNoArrayLeavesTheScreenUsable() throws Exception {
        // The field is private and static, so it is changed by reflection and set back in finally
        // for the tests that follow.
        Field url = ThankyouActivity.class.getDeclaredField("appsRequestUrl");
        url.setAccessible(true);
        Object apps = url.get(null);
        // Points the request at store.json under public/, which the server sends as a file holding
        // a JSON object.
        url.set(null, ServerUrls.publicUrl + "store.json");
        try {
            // Built with no intent, because this screen needs none to load its list.
            ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class).setup().get();
            long answered = System.currentTimeMillis() + 1000;
            // Nothing is meant to show, so there is no condition to poll; it simply gives the
            // answer a second to arrive and be handled.
            StandIn.idleUntil(() -> System.currentTimeMillis() > answered);
            // No rows, and getting this far means the activity did not crash on the answer.
            assertEquals(0, ((RecyclerView) thanks.findViewById(R.id.ry_applist)).getChildCount());
        } finally {
            url.set(null, apps);
        }
    }
}

package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.thankyou.ThankyouActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class ThankyouTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheOtherAppsAndShowsTheNativeAd() {
        StickerCategoryActivity home = HomeTest.openHome(app);
        home.onBackPressed();
        ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView apps = thanks.findViewById(R.id.ry_applist);
        LinearLayout nativeAd = thanks.findViewById(R.id.native_ad);
        StandIn.idleUntil(() -> apps.getChildCount() == 2 && nativeAd.getChildCount() == 1
                && ((TextView) ((TextSwitcher) nativeAd.findViewById(R.id.txt_switcher)).getCurrentView()).getText().length() > 0);

        assertEquals("Pocket Notes", ((TextView) apps.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Rain Check", ((TextView) apps.getChildAt(1).findViewById(R.id.name)).getText().toString());
        TextSwitcher adText = nativeAd.findViewById(R.id.txt_switcher);
        assertEquals("Pocket Notes", ((TextView) adText.getCurrentView()).getText().toString());

        apps.getChildAt(1).findViewById(R.id.btn_install).performClick();
        Intent store = shadowOf(thanks).getNextStartedActivity();
        assertEquals("market://developer?id=org.example.weather", store.getDataString());
    }
}

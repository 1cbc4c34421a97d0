/*
 * Covers the home screen, which fills three rows from the server: banners, new arrivals and
 * categories. openHome is the shared way in for other tests. The main test checks each row's
 * contents and where its taps lead, and the second checks that rows whose requests fail still hide
 * their spinners.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;
import app.ralnodor.forwhatsapp.sticker.king.thankyou.ThankyouActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The home screen as the splash opens it, once its three rows have arrived. */
    static StickerCategoryActivity openHome(Application app) {
        StickerCategoryActivity home = Robolectric.buildActivity(StickerCategoryActivity.class, SplashTest.homeIntent(app)).setup().get();
        RecyclerView banners = home.findViewById(R.id.rcview_banner);
        RecyclerView newArrivals = home.findViewById(R.id.rcview_new_arrival);
        RecyclerView categories = home.findViewById(R.id.rcview);
        // Rows fill asynchronously, and the screen counts as ready only when banners and new
        // arrivals have children and categories has exactly the two the server sends.
        StandIn.idleUntil(() -> banners.getChildCount() > 0 && newArrivals.getChildCount() > 0 && categories.getChildCount() == 2);
        StandIn.providerLoaded(app);
        return home;
    }

    static ArrayList<StickerPack> packsOf(Intent intent) {
        // Reads the parcelable pack list that an opened list screen receives under
        // sticker_pack_list.
        return intent.getParcelableArrayListExtra("sticker_pack_list");
    }

    @Test
    public void showsTheServersRowsAndOpensTheirPacks() {
        StickerCategoryActivity home = openHome(app);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear_ad).getVisibility());

        RecyclerView newArrivals = home.findViewById(R.id.rcview_new_arrival);
        assertEquals(4, newArrivals.getAdapter().getItemCount());
        assertEquals("Cats", ((TextView) newArrivals.getChildAt(0).findViewById(R.id.txtpackname)).getText().toString());
        // findViewById returns the first txtseeall in the tree, which here is the new arrivals
        // link, as the four packs it opens show.
        TextView seeAll = home.findViewById(R.id.txtseeall);
        assertEquals(View.VISIBLE, seeAll.getVisibility());
        seeAll.performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(4, packsOf(list).size());

        RecyclerView categories = home.findViewById(R.id.rcview);
        assertEquals(2, categories.getAdapter().getItemCount());
        View drinks = categories.getChildAt(0);
        View animals = categories.getChildAt(1);
        assertEquals("Drinks", ((TextView) drinks.findViewById(R.id.txtstickercategoryname)).getText().toString());
        // Animals hides its see-all link, while Drinks shows one that opens its three packs.
        assertEquals(View.GONE, animals.findViewById(R.id.txtseeall).getVisibility());
        drinks.findViewById(R.id.txtseeall).performClick();
        assertEquals(3, packsOf(shadowOf(home).getNextStartedActivity()).size());

        RecyclerView banners = home.findViewById(R.id.rcview_banner);
        assertEquals(2, banners.getAdapter().getItemCount());
        // Tapping a banner opens the list with that banner's packs, here two starting with Coffee
        // Cups.
        banners.getChildAt(0).performClick();
        ArrayList<StickerPack> morning = packsOf(shadowOf(home).getNextStartedActivity());
        assertEquals("Coffee Cups", morning.get(0).getName());
        assertEquals(2, morning.size());

        // Back from home leads to the thank-you screen instead of simply closing.
        home.onBackPressed();
        assertEquals(ThankyouActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsThatFailToLoadStopTheirSpinners() {
        // ServerUrls fields are static and outlive this test, so their values are saved here and
        // restored in finally even when the wait fails.
        String newArrivals = ServerUrls.newArrivalsUrl;
        String publicUrl = ServerUrls.publicUrl;
        // The suffixes point both the new arrivals request and the public base URL at resources
        // that do not exist.
        ServerUrls.newArrivalsUrl = newArrivals + "-missing";
        ServerUrls.publicUrl = publicUrl + "missing/";
        try {
            // Built without the splash intent, unlike openHome.
            StickerCategoryActivity home = Robolectric.buildActivity(StickerCategoryActivity.class).setup().get();
            View newArrivalSpinner = home.findViewById(R.id.pb_new_arrival);
            View categorySpinner = home.findViewById(R.id.pb_category);
            // Passing means both spinners end up hidden after their requests fail.
            StandIn.idleUntil(() -> newArrivalSpinner.getVisibility() == View.GONE && categorySpinner.getVisibility() == View.GONE);
        } finally {
            ServerUrls.newArrivalsUrl = newArrivals;
            ServerUrls.publicUrl = publicUrl;
        }
    }
}

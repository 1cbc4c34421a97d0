/*
 * Covers the list screen reached from home through see all. Each row shows a pack's title and
 * preview images, and a tap on the row or on its add button opens that pack's details. openList
 * and nextPack are shared with other tests.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(StandInRunner.class)
public class ListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The list of new arrivals, as "see all" on the home screen opens it, with its rows laid out. */
    static StickerPackListActivity openList(Application app) {
        StickerCategoryActivity home = HomeTest.openHome(app);
        home.findViewById(R.id.txtseeall).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.sticker_pack_list);
        // The screen counts as ready once rows are laid out and the ad container is visible.
        StandIn.idleUntil(() -> rows.getChildCount() > 0 && list.findViewById(R.id.linear_ad).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Idles until the screen has started its next activity, and returns that pack. */
    static StickerPack nextPack(StickerPackListActivity list) {
        // The details screen starts asynchronously after a tap, so this idles before taking the
        // intent. getNextStartedActivity consumes the intent, so each call sees the next start.
        StandIn.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        return details.getParcelableExtra("sticker_pack");
    }

    @Test
    public void rowsShowEachPackAndOpenItsDetails() {
        StickerPackListActivity list = openList(app);
        RecyclerView rows = list.findViewById(R.id.sticker_pack_list);
        View cats = rows.getChildAt(0);
        assertEquals("Cats", ((TextView) cats.findViewById(R.id.sticker_pack_title)).getText().toString());
        // Cats has four stickers and shows four previews; the third pack shows three.
        assertEquals(4, ((ViewGroup) cats.findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount());
        assertEquals(3, ((ViewGroup) rows.getChildAt(2).findViewById(R.id.sticker_packs_list_item_image_list)).getChildCount());

        cats.performClick();
        assertEquals("Cats", nextPack(list).getName());
        // The add button on a row also opens details instead of adding directly.
        rows.getChildAt(1).findViewById(R.id.add_button_on_list).performClick();
        assertEquals("Tea Time", nextPack(list).getName());
    }
}

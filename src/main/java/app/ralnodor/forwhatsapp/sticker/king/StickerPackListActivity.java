/*
 * Lists the sticker packs passed in the "sticker_pack_list" intent extra and keeps their added
 * state current. onCreate builds the adapter from those packs. Each onResume starts a
 * StickerPackLoadTask that fills in icon paths and whether each pack is already added, then pushes
 * the list back into the adapter; onPause cancels that task. A global layout listener keeps the
 * number of preview images per row matched to the measured width.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.AdSize;

import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerPackListActivity extends BaseAddStickerPackActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerPackAdapter adapter;
    private StickerPackLoadTask loadTask;
    /**
     * Read from the intent in onCreate and converted to an array in onResume, so the extra must be
     * present.
     */
    private ArrayList<StickerPack> stickerPacks;
    LinearLayout adLayout;
    /**
     * Separate from the inherited interstitialAd: the base onCreate loads that one, and this
     * class's private loadInterstitialAd loads this one for the adapter.
     */
    InterstitialAd openPackInterstitialAd;
    ProgressBar progressBar;

    private final StickerPackAdapter.PackClickListener packClickListener = pack -> onPackSelected(pack);

    private static void onPackSelected(final StickerPack stickerPack) {
    }

    private void showStickerPacks(final List<StickerPack> stickerPackList) {
        // openPackInterstitialAd is set before this call because onCreate runs loadInterstitialAd
        // first, so the adapter gets the ad object.
        adapter = new StickerPackAdapter(this, stickerPackList, packClickListener, openPackInterstitialAd);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        // The listener runs after every layout pass, so the preview count is checked again
        // whenever the list is laid out.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this::recalculateColumnCount);
    }

    // Fits as many preview images in a row as the item width allows, between 1 and 5.
    private void recalculateColumnCount() {
        int maxNumberOfImagesInARow = 1;
        int previewImageSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        StickerPackViewHolder firstCompletelyVisibleStickerPackLayout = (StickerPackViewHolder) recyclerView.findViewHolderForAdapterPosition(firstCompletelyVisibleItemPosition);
        // If no completely visible row has a view holder yet, the adapter keeps its current
        // preview limit.
        if (firstCompletelyVisibleStickerPackLayout != null) {
            int previewImagesThatFit = firstCompletelyVisibleStickerPackLayout.previewContainer.getMeasuredWidth() / previewImageSize;
            // Example: a 600 px container with 120 px previews fits 5; a 1000 px container gives
            // 8, capped at 5; an 80 px container gives 0, raised to 1.
            maxNumberOfImagesInARow = Math.min(5, Math.max(previewImagesThatFit, maxNumberOfImagesInARow));
            adapter.setMaxPreviewImages(maxNumberOfImagesInARow);
        }
    }

    private void loadInterstitialAd() {
        openPackInterstitialAd = new InterstitialAd(this);
        openPackInterstitialAd.setAdUnitId(getResources().getString(R.string.Google_INTER));
        openPackInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_list);
        recyclerView = findViewById(R.id.sticker_pack_list);
        stickerPacks = getIntent().getParcelableArrayListExtra("sticker_pack_list");
        progressBar = findViewById(R.id.progressbar);
        adLayout = findViewById(R.id.linear_ad);
        loadInterstitialAd();
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        AdBannerHelper.loadBanner(StickerPackListActivity.this, adLayout,  AdSize.SMART_BANNER, getResources().getString(R.string.Google_BANNER_AD));
        showStickerPacks(stickerPacks);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a paused screen does
        // not receive a late list from it.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new task on every resume checks again whether each pack has been added, so returning
        // from the add flow refreshes that state.
        loadTask = new StickerPackLoadTask(this);
        loadTask.execute(stickerPacks.toArray(new StickerPack[stickerPacks.size()]));
    }

    static class StickerPackLoadTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {
        /**
         * A weak reference lets a finished activity be collected while the task is still running.
         */
        private final WeakReference<StickerPackListActivity> stickerPackListActivityWeakReference;

        StickerPackLoadTask(StickerPackListActivity stickerPackListActivity) {
            this.stickerPackListActivityWeakReference = new WeakReference<>(stickerPackListActivity);
        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... stickerPackArray) {

            StickerPackListActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();
            if (stickerPackListActivity == null) {
                // If the activity is already gone, the packs are returned unchanged.
                return Arrays.asList(stickerPackArray);
            }
            for (StickerPack stickerPack : stickerPackArray) {
                // The packs are updated in place: the array holds the same objects as
                // stickerPacks, so the activity's list also sees the new icon and added state.
                stickerPack.setIcon(AppUtils.getIconPath(stickerPackListActivity, String.valueOf(stickerPack.getId())));
                stickerPack.setWhitelisted(AppUtils.isPackAdded(stickerPackListActivity, String.valueOf(stickerPack.getId())));
            }
            return Arrays.asList(stickerPackArray);
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPackList) {
            StickerPackListActivity stickerPackListActivity = stickerPackListActivityWeakReference.get();

            if (stickerPackListActivity != null) {
                // The adapter was created in onCreate, which runs before onResume starts this
                // task.
                stickerPackListActivity.adapter.setStickerPacks(stickerPackList);
                stickerPackListActivity.adapter.notifyDataSetChanged();
            }
        }
    }
}

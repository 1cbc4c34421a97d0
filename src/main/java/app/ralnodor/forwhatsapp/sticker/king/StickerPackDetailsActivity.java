/*
 * Shows one sticker pack, passed in the intent, as a sticker grid with its tray image, ads, and
 * download, add and share buttons. Download builds one URL per sticker plus the tray icon and
 * hands them to StickerPackDownloadTask. On success the pack id joins the persisted
 * "KEYS_DOWNLOAD" list, which is what allows the add button to proceed. Download clicks and back
 * presses first show the interstitial ad if it has loaded, recording pendingAction so that
 * onAdClosed can carry the action out. Each onResume starts a PackCheckTask that switches between
 * the add button and the already-added text, and onPause cancels it.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

/**
 * The sticker pack details page.
 */
public class StickerPackDetailsActivity extends BaseAddStickerPackActivity {

    /**
     * The sticker_pack extra must hold a parcelable StickerPack. onCreate reads it without a
     * null check.
     */
    private static final String EXTRA_SHOW_UP_BUTTON = "show_up_button";
    private static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    /**
     * Column count is the list width divided by the sticker image size, using integer division:
     * 1080 px over 200 px gives 5. It runs on every global layout, and setColumnCount ignores
     * unchanged values.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> setColumnCount(this.stickerList.getWidth() / this.stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size));
    /**
     * This is a fixed-height view under the pack title and summary that shows a "divider"
     * when the list of stickers is scrolled.
     */
    private View divider;
    private RecyclerView stickerList;
    private GridLayoutManager layoutManager;
    private StickerImageAdapter stickerAdapter;
    /**
     * saves the current "columnCount" of the grid layout in the RecyclerView,
     * in order to skip adapter updates when the column count did not change.
     */
    private int columnCount;

    private View addToWhatsAppButton;
    private View alreadyAddedText;
    /**
     * Static, so it holds the pack of the most recently created instance. Download, share, the add
     * button and PackCheckTask all read it.
     */
    public static StickerPack stickerPack;


    /**
     * Recreated in each onCreate, so it refers to the most recent instance's dialog.
     */
    public static ProgressDialog progressDialog;

    /**
     * Assigned in onCreate from the most recently created instance's layout.
     */
    public static ProgressBar downloadProgressBar;
    private PackCheckTask loadTask;
    InterstitialAd actionInterstitialAd;
    /**
     * Action waiting on the interstitial ad: 1 means download and 3 means leave the screen.
     * onAdClosed ignores any other value.
     */
    int pendingAction = 0;
    ImageView downloadImageView, trayImageView;
    ScrollView scrollView;
    LinearLayout adContainer;
    Button shareButton;
    TextView titleText;

    /**
     * Holds the sticker URLs in order, followed by the tray icon URL in the last slot.
     */
    String[] imageUrls;
    PreferenceStore packStore;
    /**
     * Ids of packs whose download has finished, persisted under "KEYS_DOWNLOAD".
     */
    ArrayList<Integer> downloadedKeys;

    /**
     * Relaxes the thread policy for the calling thread so network access is allowed there. Any
     * IOException, including a failed connection, gives null.
     */
    public static Bitmap downloadBitmap(String url) {
        // the download runs on the calling thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try (InputStream input = (InputStream) new URL(url).getContent()) {
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Shows the divider only while the grid is scrolled away from its top, that is, while its
     * vertical offset is greater than zero.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private void updateDividerVisibility(RecyclerView recyclerView) {
            boolean showDivider = recyclerView.computeVerticalScrollOffset() > 0;
            if (divider != null) {
                divider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDividerVisibility(recyclerView);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDividerVisibility(recyclerView);
        }
    };

    private void shareSticker(Bitmap bitmap, String stickerName) {
        try {


            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            // insertImage stores the bitmap in the shared image collection and returns its content
            // URI string. A null bitmap or a failed insert makes Uri.parse throw, and the catch
            // below swallows it.
            Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                    bitmap, "Title", null));

            // Starts the chooser in a new task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

            shareIntent.setType("image/png");

            shareIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "Download fantastic " + stickerPack.getName() + " stickers from Sticker King app - https://play.google.com/store/apps/details?id="
                                    + this.getPackageName());


            startActivity(shareIntent);


        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    /**
     * true hides the add button and shows the already-added text; false does the reverse.
     */
    private void updateAddedState(Boolean isPackAdded) {

        if (isPackAdded) {
            addToWhatsAppButton.setVisibility(View.GONE);
            alreadyAddedText.setVisibility(View.VISIBLE);
        } else {
            addToWhatsAppButton.setVisibility(View.VISIBLE);
            alreadyAddedText.setVisibility(View.GONE);

        }
    }

    private void setColumnCount(int columnCount) {
        if (this.columnCount != columnCount) {
            layoutManager.setSpanCount(columnCount);
            this.columnCount = columnCount;
            // refresh the adapter so the items are laid out for the new column count
            if (stickerAdapter != null) {
                stickerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadRectangleBanner() {
        LinearLayout bannerContainer = this.findViewById(R.id.linear_ad_banner);

        AdBannerHelper.loadBanner(this, bannerContainer, AdSize.MEDIUM_RECTANGLE, getResources().getString(R.string.Google_BANNER_AD));
    }


    /**
     * Records the back action; if the ad is shown, onAdClosed calls finish once it is dismissed.
     */
    @Override
    public void onBackPressed() {

        this.pendingAction = 3;

        if (this.actionInterstitialAd.isLoaded()) {

            this.actionInterstitialAd.show();

        } else {
            super.onBackPressed();
        }

    }

    private void setupDownloadButton() {

        downloadImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pendingAction = 1;
                // Without a loaded ad, the download starts at once and the icon is hidden so it
                // cannot be tapped again.
                if (actionInterstitialAd.isLoaded()) {
                    actionInterstitialAd.show();
                } else {
                    downloadImageView.setVisibility(View.GONE);
                    startDownload();
                }


            }
        });

    }

    private void startDownload() {

        // For a count of 3, indices 0 to 2 get image1.webp to image3.webp under stickerPacksUrl
        // plus the id, and index 3 gets the icon under publicUrl.
        imageUrls = new String[stickerPack.getCount() + 1];


        for (int i = 0; i < stickerPack.getCount(); i++) {

            imageUrls[i] = ServerUrls.stickerPacksUrl + stickerPack.getId() + "/image" + (i + 1) + ".webp";
        }
        imageUrls[stickerPack.getCount()] = ServerUrls.publicUrl + stickerPack.getIcon();

        new StickerPackDownloadTask(this, stickerPack.getId()) {
            @Override
            protected void onDownloadComplete(String result) {
                super.onDownloadComplete(result);
                // The id is recorded as downloaded once the task has saved every file.
                if (result == null) {
                    downloadedKeys.add(packId);
                    // Writes the whole updated list back under the key onCreate reads. The
                    // in-memory list also changes, so the add button accepts the pack without a
                    // restart.
                    packStore.putIntList("KEYS_DOWNLOAD", downloadedKeys);
                }
            }
        }.execute(imageUrls);
    }


    /**
     * The ad is loaded once per onCreate, and its close callback resumes whatever action was
     * waiting on it.
     */
    private void setupInterstitialAd() {

        this.actionInterstitialAd = new InterstitialAd(this);
        this.actionInterstitialAd.setAdUnitId(this.getResources().getString(R.string.Google_INTER));

        AdRequest adRequest = new AdRequest.Builder().build();
        this.actionInterstitialAd.loadAd(adRequest);
        this.actionInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();


                switch (pendingAction) {

                    case 1:

                        downloadImageView.setVisibility(View.GONE);

                        startDownload();
                        break;

                    case 3:

                        finish();

                        break;

                }

            }

        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the fullscreen window flags before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details);

        boolean showUpButton = getIntent().getBooleanExtra(EXTRA_SHOW_UP_BUTTON, false);


        stickerPack = getIntent().getParcelableExtra(EXTRA_STICKER_PACK_DATA);
        TextView nameTextView = findViewById(R.id.pack_name);
        TextView packPublisher = findViewById(R.id.author);
        trayImageView = findViewById(R.id.tray_image);


        downloadImageView = findViewById(R.id.imgdownload);
        scrollView = findViewById(R.id.scroll_view);
        adContainer = findViewById(R.id.linear_ad);


        shareButton = findViewById(R.id.btnshare);
        titleText = findViewById(R.id.txttitle);

        loadRectangleBanner();


        // A builder with no settings yields a VM policy that detects nothing, replacing any
        // earlier policy.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        AdBannerHelper.loadBanner(this, adContainer, AdSize.SMART_BANNER, getResources().getString(R.string.Google_BANNER_AD));

        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setTitle("Sticker King");
        progressDialog.setMessage("Please wait, we are downloading your stickers...");
        progressDialog.setCancelable(false);

        packStore = new PreferenceStore(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), ServerUrls.fontPath);
        titleText.setTypeface(typeface);

        // Ids of downloaded packs, persisted across launches.
        downloadedKeys = packStore.getIntList("KEYS_DOWNLOAD");


        setupInterstitialAd();

        if (downloadedKeys.size() == 0) {
            downloadImageView.setImageResource(R.drawable.ic_file_download);
            setupDownloadButton();
        }

        // A downloaded pack shows the added icon and can no longer be tapped.
        if (downloadedKeys.contains(stickerPack.getId())) {

            downloadImageView.setImageResource(R.drawable.sticker_3rdparty_added);
            downloadImageView.setClickable(false);
            downloadImageView.setOnClickListener(null);

        } else {
            downloadImageView.setImageResource(R.drawable.ic_file_download);
            setupDownloadButton();
        }


        addToWhatsAppButton = findViewById(R.id.add_to_whatsapp_button);
        alreadyAddedText = findViewById(R.id.already_added_text);
        // Starts with one column until layoutListener measures the list width.
        layoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        ViewCompat.setNestedScrollingEnabled(stickerList, false);

        stickerList.setLayoutManager(layoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        stickerList.addOnScrollListener(scrollListener);
        divider = findViewById(R.id.divider);
        downloadProgressBar = findViewById(R.id.downloading_progress);


        if (stickerAdapter == null) {
            stickerAdapter = new StickerImageAdapter(StickerPackDetailsActivity.this, getLayoutInflater(), R.drawable.sticker_error, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size), getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
            stickerList.setAdapter(stickerAdapter);
        }

        nameTextView.setText(stickerPack.getName());
        packPublisher.setText("Sticker King");


        Glide.with(this).load(ServerUrls.publicUrl + stickerPack.getIcon()).into(trayImageView);


        addToWhatsAppButton.setOnClickListener(v -> {

            // The scroll to the top is posted, so it runs after the current layout pass.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

            // Only a downloaded pack may be added. Otherwise the download icon shakes and a toast
            // asks for the download first.
            if (downloadedKeys.contains(stickerPack.getId())) {


                // This id string matches the identifier the provider builds from
                // StickerPack.getId.
                addStickerPack(String.valueOf(stickerPack.getId()), stickerPack.getName());


            } else {
                Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
                downloadImageView.startAnimation(animShake);

                Toast.makeText(this, "First download the sticker pack", Toast.LENGTH_SHORT).show();
            }


        });


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
            getSupportActionBar().setTitle(showUpButton ? R.string.title_activity_sticker_pack_details_multiple_pack : R.string.title_activity_sticker_pack_details_single_pack);
        }


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // downloadBitmap runs on its own thread, and shareSticker back on the UI thread.
                // A null result still goes to shareSticker.
                final String icon = stickerPack.getIcon();
                // A null bitmap still reaches shareSticker.
                new Thread(() -> {
                    Bitmap bitmap = downloadBitmap(ServerUrls.publicUrl + icon);
                    runOnUiThread(() -> shareSticker(bitmap, icon));
                }).start();

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a pack loaded, the info item is consumed without any further action.
        if (item.getItemId() == R.id.action_info && stickerPack != null) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (loadTask != null && !loadTask.isCancelled()) {
            // Cancels with interruption, so a check still running in the background does not
            // update the views after the pause.
            loadTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // An AsyncTask can run only once, so every resume creates a fresh check.
        loadTask = new PackCheckTask(this);

        loadTask.execute(stickerPack);


    }

    /**
     * Holds the activity weakly: if it has been collected, doInBackground returns false and
     * onPostExecute returns without touching any views.
     */
    static class PackCheckTask extends AsyncTask<StickerPack, Void, Boolean> {
        private final WeakReference<StickerPackDetailsActivity> activityRef;

        PackCheckTask(StickerPackDetailsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected final Boolean doInBackground(StickerPack... stickerPacks) {
            StickerPack stickerPack = stickerPacks[0];
            final StickerPackDetailsActivity activity = activityRef.get();

            if (activity == null) {
                return false;
            }

            // Checks using the same string id that the add button passes to addStickerPack.
            return AppUtils.isPackAdded(activity, String.valueOf(stickerPack.getId()));


        }

        @Override
        protected void onPostExecute(Boolean isWhitelisted) {
            final StickerPackDetailsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.updateAddedState(isWhitelisted);
        }
    }

}

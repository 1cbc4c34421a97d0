/*
 * A home screen that fetches three separate JSON lists over HTTP (new-arrival packs, banners and
 * categories) and shows each one in its own RecyclerView. onCreate binds the views and sets the
 * layout managers first, then starts the three requests only if ConnectionUtil reports a
 * connection; otherwise it shows the no-internet dialog. Each request shows its own progress bar,
 * which both success and failure hide. On success, the body is parsed with Gson into an array and
 * a new adapter is installed. Pressing back opens ThankyouActivity instead of leaving.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ralnodor.forwhatsapp.sticker.king.model.HomeResponse;
import app.ralnodor.forwhatsapp.sticker.king.model.PreferenceStore;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerPack;
import app.ralnodor.forwhatsapp.sticker.king.model.StickerCategory;
import app.ralnodor.forwhatsapp.sticker.king.thankyou.ThankyouActivity;

import cz.msebera.android.httpclient.Header;

import com.google.android.gms.ads.AdSize;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerCategoryActivity extends AppCompatActivity {

    /**
     * All three lists sit inside scrollView and have nested scrolling turned off in onCreate.
     */
    RecyclerView categoryRecycler, bannerRecycler, newArrivalRecycler;
    TextView seeAllText;
    TextView appNameText;
    PreferenceStore dataManager;
    LinearLayout cardLayout, adContainer;
    ProgressBar bannerProgress, newArrivalProgress, categoryProgress;
    ScrollView scrollView;

    /**
     * Fetches the new-arrival packs. On success the card appears, the see-all link is shown only
     * for three or more packs, and the same list feeds both the preview adapter and the see-all
     * intent.
     */
    private void loadNewArrivals(){
        AsyncHttpClient newArrivalClient = new AsyncHttpClient();
        newArrivalProgress.setVisibility(View.VISIBLE);
        // The handler is created on the main thread, so the loopj client delivers these callbacks
        // there, which lets them change views directly.
        newArrivalClient.get(ServerUrls.newArrivalsUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cardLayout.setVisibility(View.VISIBLE);
                newArrivalProgress.setVisibility(View.GONE);
                // new String(byte[]) decodes the body using the platform default charset.
                String json = new String(responseBody);
                // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList, the
                // type that putParcelableArrayListExtra needs.
                final List<StickerPack> stickerPacks = Arrays.asList(new Gson().fromJson(json, StickerPack[].class));
                final ArrayList<StickerPack> packs = new ArrayList<>();
                packs.addAll(stickerPacks);
                // For example, 2 packs hide the see-all link, and 3 or more show it.
                if (packs.size() >= 3) {
                    seeAllText.setVisibility(View.VISIBLE);
                }
                else {
                    seeAllText.setVisibility(View.GONE);
                }

                // The listener captures this response's packs, so see-all always opens the latest
                // fetched list.
                seeAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(StickerCategoryActivity.this, StickerPackListActivity.class);
                        intent.putParcelableArrayListExtra("sticker_pack_list", packs);
                        startActivity(intent);
                    }
                });
                // A new adapter is built for each successful response rather than updating an
                // existing one.
                PackPreviewAdapter adapter = new PackPreviewAdapter(StickerCategoryActivity.this,packs);
                newArrivalRecycler.setAdapter(adapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only hides the spinner; the new-arrival card stays hidden.
                newArrivalProgress.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Fetches the banners; on failure, only the spinner is hidden and the banner list keeps no
     * adapter.
     */
    private void loadBanners(){
        AsyncHttpClient bannerClient = new AsyncHttpClient();
        bannerProgress.setVisibility(View.VISIBLE);
        bannerClient.get(ServerUrls.allBannersUrl, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                bannerProgress.setVisibility(View.GONE);
                String json = new String(responseBody);
                // An array is parsed and wrapped in a list, then copied into List<Object>, the
                // element type the BannerAdapter constructor takes.
                final List<HomeResponse> banners = Arrays.asList(new Gson().fromJson(json, HomeResponse[].class));
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < banners.size(); i++) {
                    list.add(banners.get(i));
                }
                BannerAdapter bannerAdapter = new BannerAdapter(StickerCategoryActivity.this, list);
                bannerRecycler.setAdapter(bannerAdapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                bannerProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fetches the categories and shows them in the vertical list.
     */
    private void loadCategories(){
        AsyncHttpClient categoryClient = new AsyncHttpClient();
        categoryProgress.setVisibility(View.VISIBLE);
        // Unlike the other two requests, which use fixed URLs, this URL is built by appending
        // "alltypes" to publicUrl.
        categoryClient.get(ServerUrls.publicUrl + "alltypes", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                categoryProgress.setVisibility(View.GONE);
                String json = new String(responseBody);
                // Each JSON array element becomes one StickerCategory, and the loop below copies
                // them into List<Object> for CategoryAdapter.
                final List<StickerCategory> stickerCategories = Arrays.asList(new Gson().fromJson(json, StickerCategory[].class));
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < stickerCategories.size(); i++) {
                    list.add(stickerCategories.get(i));
                }
                CategoryAdapter adapter = new CategoryAdapter(StickerCategoryActivity.this, list);
                categoryRecycler.setAdapter(adapter);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure only hides the spinner; the category list stays without an adapter.
                categoryProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * super is never called, so back never finishes this activity; it opens ThankyouActivity on
     * top of it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ThankyouActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As in SplashActivity, fullscreen is requested before super.onCreate and before the
        // layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView so that any Fresco views in the layout
        // can inflate.
        com.facebook.drawee.backends.pipeline.Fresco.initialize(this);
        setContentView(R.layout.activity_sticker_category);

        categoryRecycler = findViewById(R.id.rcview);
        bannerRecycler = findViewById(R.id.rcview_banner);
        newArrivalRecycler = findViewById(R.id.rcview_new_arrival);
        seeAllText = findViewById(R.id.txtseeall);
        appNameText = findViewById(R.id.txtappname);
        cardLayout = findViewById(R.id.card);
        bannerProgress = findViewById(R.id.pb_banner);
        newArrivalProgress = findViewById(R.id.pb_new_arrival);
        categoryProgress = findViewById(R.id.pb_category);
        scrollView = findViewById(R.id.scroll_view);
        adContainer = findViewById(R.id.linear_ad);
        dataManager = new PreferenceStore(StickerCategoryActivity.this);


        // The slide-in animation is attached to the ad container before the banner ad loads into
        // it.
        Animation animSlideUp =
                AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_ad);
        adContainer.setAnimation(animSlideUp);
        // Nested scrolling is turned off for all three lists, both through ViewCompat and
        // directly, so that the outer ScrollView does the scrolling.
        ViewCompat.setNestedScrollingEnabled(categoryRecycler, false);

        ViewCompat.setNestedScrollingEnabled(bannerRecycler, false);
        ViewCompat.setNestedScrollingEnabled(newArrivalRecycler, false);

        newArrivalRecycler.setNestedScrollingEnabled(false);
        categoryRecycler.setNestedScrollingEnabled(false);
        bannerRecycler.setNestedScrollingEnabled(false);

        // The ad banner is requested without the connectivity check that guards the data requests
        // below.
        AdBannerHelper.loadBanner(this, adContainer, AdSize.SMART_BANNER, getResources().getString(R.string.Google_BANNER_AD));

        // Each layout manager must be set before its adapter arrives; otherwise the RecyclerView
        // would not lay out its items.
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        categoryRecycler.setLayoutManager(categoryLayoutManager);

        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        bannerRecycler.setLayoutManager(bannerLayoutManager);

        LinearLayoutManager newArrivalLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        newArrivalRecycler.setLayoutManager(newArrivalLayoutManager);

        // Posted so that it runs after layout, scrolling the outer view back to the top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(View.FOCUS_UP);
            }
        });
        // Connectivity is checked only once, at creation; if offline, the lists stay empty and
        // nothing here retries.
        if (ConnectionUtil.isConnected()) {
            loadNewArrivals();
            loadBanners();
            loadCategories();
        } else {
            NoInternetDialog.showNoInternetDialog(this);
        }

        // Typeface.createFromAsset throws if no asset exists at ServerUrls.fontPath.
        appNameText.setTypeface(Typeface.createFromAsset(getAssets(), ServerUrls.fontPath));



    }
}

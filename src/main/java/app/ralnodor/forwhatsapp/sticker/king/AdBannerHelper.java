/*
 * Creates a banner ad view with the given size and unit id, requests an ad for it, and puts the
 * view into the caller's container only after an ad has loaded.
 */
package app.ralnodor.forwhatsapp.sticker.king;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerHelper {
    public static void loadBanner(Activity activity, LinearLayout adContainer, AdSize adSize, String adUnitId) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adContainer.removeAllViews();
                // Clearing the container first means repeated calls on it leave only the newest
                // banner, and the container keeps whatever visibility it had until some ad has
                // loaded.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        });


    }
}

// Stand-in for the ad SDK (play-services-ads is not served here): shows no ads, behaves as an ad that fills.
package com.google.android.gms.ads;

/**
 * Has only these two callbacks; the SDK's AdListener also has onAdFailedToLoad and onAdOpened,
 * which nothing calls here.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}

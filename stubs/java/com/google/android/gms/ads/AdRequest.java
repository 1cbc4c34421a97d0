// Stand-in for the ad SDK (play-services-ads is not served here): shows no ads, behaves as an ad that fills.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

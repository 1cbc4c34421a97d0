// Stand-in for the ad SDK (play-services-ads is not served here): shows no ads, behaves as an ad that fills.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}

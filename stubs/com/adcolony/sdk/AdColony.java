// Stand-in for the AdColony SDK, which is not served: requests never fill.
package com.adcolony.sdk;

import android.app.Activity;

public final class AdColony {
    private AdColony() {}

    public static void configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {}

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {}
}

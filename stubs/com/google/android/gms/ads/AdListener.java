// Stand-in for the AdMob SDK, which is not served: ads never fill, so these are never called.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
    public void onAdClosed() {}
}

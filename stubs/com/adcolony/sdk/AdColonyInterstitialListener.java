// Stand-in for the AdColony SDK, which is not served: requests never fill, so none of these is called.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);

    public void onRequestNotFilled(AdColonyZone zone) {}

    public void onOpened(AdColonyInterstitial ad) {}

    public void onExpiring(AdColonyInterstitial ad) {}
}

// Stand-in for the AdColony SDK, which is not served: no request fills, so none is ever handed out.
package com.adcolony.sdk;

public final class AdColonyInterstitial {
    public boolean isExpired() {
        return true;
    }

    public boolean show() {
        return false;
    }
}

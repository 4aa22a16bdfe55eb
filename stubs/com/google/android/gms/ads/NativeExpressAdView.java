// Stand-in for the AdMob SDK, which is not served: an empty view that never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public final class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) {}

    public void loadAd(AdRequest request) {}
}

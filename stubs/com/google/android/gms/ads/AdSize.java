// Stand-in for the AdMob SDK, which is not served: an ad size that nothing reads.
package com.google.android.gms.ads;

public final class AdSize {
    public static final int FULL_WIDTH = -1;

    public AdSize(int width, int height) {}
}

// Stand-in for the Facebook Audience Network SDK, which is not served: only used as a field type.
package com.facebook.ads;

public final class InterstitialAd {
}

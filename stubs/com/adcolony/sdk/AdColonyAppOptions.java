// Stand-in for the AdColony SDK, which is not served: options that are only held.
package com.adcolony.sdk;

public final class AdColonyAppOptions {
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }
}

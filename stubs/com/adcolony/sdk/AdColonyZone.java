// Stand-in for the AdColony SDK, which is not served: an empty zone type.
package com.adcolony.sdk;

public final class AdColonyZone {
}

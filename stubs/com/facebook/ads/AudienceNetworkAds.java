/*
 * Stand-in for the Audience Network ad service (not rebuilt here): no ad ever fills.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    /**
     * A no-op here, unlike the SDK, which initializes.
     */
    public static void initialize(Context context) {
    }
}

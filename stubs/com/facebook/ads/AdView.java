/*
 * Stand-in for the Audience Network ad service (not rebuilt here): no ad ever fills.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/** An empty banner, so it takes no room; loads go through a BaseAd that never fills. */
public class AdView extends RelativeLayout {
    private final BaseAd ad = new BaseAd() {
    };

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return ad.buildLoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        ad.loadAd(config);
    }

    public void loadAd() {
        ad.loadAd();
    }

    /**
     * Releases nothing, unlike the SDK's destroy.
     */
    public void destroy() {
    }
}

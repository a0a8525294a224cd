/*
 * Stand-in for the Audience Network ad service (not rebuilt here): no ad ever fills.
 */
package com.facebook.ads;

/**
 * Loading keeps the last config, so a later loadAd() reports to the same listener.
 */
public abstract class BaseAd implements Ad {
    private LoadAdConfig config = new LoadAdConfig(null);

    public LoadAdConfig.Builder buildLoadAdConfig() {
        return new LoadAdConfig.Builder();
    }

    public void loadAd(LoadAdConfig config) {
        this.config = config;
        loadAd();
    }

    public void loadAd() {
        config.reportNoFill(this);
    }

    /**
     * Always false here, unlike the SDK after a load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
    }
}

package com.beldedor.ads.wrapper.interstitial;

/**
 * What the app hears after asking a placement to load; each gets the placement id.
 */
public interface BeldedorInterstitialLoadCallback {
    /**
     * Heard at most once per load. Failure comes only when the placement has no config.
     */
    void onLoadSuccessed(String placeId);

    void onLoadFailed(String placeId);
}

package com.beldedor.ads.wrapper.banner;

/**
 * What the app hears from a banner.
 */
public interface BeldedorBannerAdListener {
    /**
     * Called on the main thread once getBannerView returns the new view.
     */
    void onDisplayed();

    void onClicked();
}

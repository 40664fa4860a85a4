package com.beldedor.ads.wrapper.interstitial;

/**
 * What the app hears while an interstitial is on screen.
 */
public interface BeldedorInterstitialAdListener {
    /**
     * Handed to the ad's adapter just before it is shown, so it must be set before show.
     */
    void onDisplayed();

    void onClicked();

    void onClosed();
}

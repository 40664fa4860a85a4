/*
 * Wraps a Facebook interstitial in the InterstitialAdapter base. load keeps the callback and gives
 * loadOnMainThread a task that builds the ad from affKey, attaches the listener and calls loadAd.
 * The listener turns load success and errors into calls on that callback, and display, click and
 * dismissal into the base's notify methods. release destroys the SDK ad before dropping it.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 * Facebook interstitial adapter: affKey is the placement id. Each load creates a new ad.
 */
public class FacebookInterstitialAdapter extends InterstitialAdapter {
    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        // Readiness comes from isAdLoaded, so show does nothing until a load has succeeded.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        // The null check lets release run before any load or a second time without effect.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    @Override
    public String getType() {
        return AdNetwork.FACEBOOK.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // Each load builds a new ad object, and an earlier one is replaced without
                // destroy.
                interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext(), adNetwork.affKey);
                interstitialAd.setAdListener(adListener);
                interstitialAd.loadAd();
            }
        });
    }

    InterstitialAdListener adListener = new InterstitialAdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            notifyError(loadCallback);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onAdClicked(Ad ad) {
            notifyClicked();
        }

        // Impressions are not forwarded; the display notice comes from onInterstitialDisplayed.
        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            notifyDisplayed();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            notifyClosed();
        }
    };
}

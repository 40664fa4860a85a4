/*
 * Wraps a DAP interstitial in the InterstitialAdapter base. load stores the strategy's callback
 * and gives loadOnMainThread a task that initialises DuAdNetwork with the appKey, builds the ad
 * with the placement id as an int, and starts loading. The listener sends receive and failure to
 * the stored callback, and presentation, clicks and dismissal to the base's notify methods. show
 * does nothing until isReady.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.base.DuAdNetwork;

/**
 * DAP interstitial adapter: appKey and the numeric placementId; a placementId that is no number
 * fails the load. Each load creates a new ad.
 */
public class DapInterstitialAdapter extends InterstitialAdapter {
    private InterstitialAd interstitialAd;
    /**
     * Only the latest load's callback is held. A later load replaces it, so results go to the most
     * recent caller.
     */
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReadyToShow();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        // Only the reference is dropped, and isReady reports false until the next load builds a
        // new ad.
        interstitialAd = null;
    }

    @Override
    public String getType() {
        return AdNetwork.DAP.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                DuAdNetwork.init(BeldedorAdsSdk.getContext(), adNetwork.appKey);
                // Integer.parseInt throws NumberFormatException on text that isn't a number,
                // before any ad is built.
                interstitialAd = new InterstitialAd(
                        BeldedorAdsSdk.getContext(), Integer.parseInt(adNetwork.placementId), adListener);
                interstitialAd.load();
            }
        });
    }

    /**
     * The listener is built along with the adapter, before any load, so the load task can hand it
     * to the ad.
     */
    InterstitialAd.Listener adListener = new InterstitialAd.Listener() {
        @Override
        public void onAdReceive() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onAdFail(int errorCode) {
            notifyError(loadCallback);
        }

        @Override
        public void onAdPresent() {
            notifyDisplayed();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void onAdDismissed() {
            notifyClosed();
        }
    };
}

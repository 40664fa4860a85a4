/*
 * Wraps an InMobi interstitial in the InterstitialAdapter base. load keeps the callback and gives
 * loadOnMainThread a task that builds the ad from the SDK context, accountId and placementId, then
 * loads it. The listener sends load success and failure to that callback, and display, click and
 * dismissal to the base's notify methods. show acts only when isReady, and release drops the ad,
 * so isReady is false until the next load.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.inmobi.ads.InMobiInterstitial;

/**
 * InMobi interstitial adapter: accountId and placementId. Each load creates a new ad.
 */
public class InMobiInterstitialAdapter extends InterstitialAdapter {
    private InMobiInterstitial interstitialAd;
    /**
     * Only the latest load's callback is held, and the listener reads it when a result arrives.
     */
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        interstitialAd = null;
    }

    @Override
    public String getType() {
        return AdNetwork.INMOBI.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // Each load makes a new ad that replaces the previous reference.
                interstitialAd = new InMobiInterstitial(
                        BeldedorAdsSdk.getContext(), adNetwork.accountId, adNetwork.placementId, adListener);
                interstitialAd.load();
            }
        });
    }

    InMobiInterstitial.Listener adListener = new InMobiInterstitial.Listener() {
        @Override
        public void onAdLoadSucceeded() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onAdLoadFailed(int errorCode) {
            notifyError(loadCallback);
        }

        @Override
        public void onAdDisplayed() {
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

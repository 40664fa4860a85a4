/*
 * Loads a VK interstitial with the SDK's global context. On the main thread, each load builds a
 * new ad for the aff's placementId and loads it; its listener completes the stored callback and
 * forwards display, click and dismiss. The current ad object is the only state, and release drops
 * it.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.vk.ads.InterstitialAd;

/**
 * VK interstitial adapter; placementId is the slot id. Each load creates a new ad.
 */
public class VkInterstitialAdapter extends InterstitialAdapter {
    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        // False before the first load or after release; otherwise the ad's own loaded flag.
        return interstitialAd != null && interstitialAd.isLoaded();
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
        return AdNetwork.VK.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(
                        BeldedorAdsSdk.getContext(), adNetwork.placementId, adListener);
                interstitialAd.load();
            }
        });
    }

    InterstitialAd.Listener adListener = new InterstitialAd.Listener() {
        @Override
        public void onLoad() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onNoAd(String reason) {
            // A no-ad answer counts as a failed load; the reason text is not passed on.
            notifyError(loadCallback);
        }

        @Override
        public void onDisplay() {
            notifyDisplayed();
        }

        @Override
        public void onClick() {
            notifyClicked();
        }

        @Override
        public void onDismiss() {
            notifyClosed();
        }
    };
}

/*
 * Plays a Vungle ad as an interstitial using the SDK's global context. On the main thread, a load
 * builds a new ad from appId and the vungleIds placement and loads it. The listener maps load and
 * error to the stored callback, and start, click and end to displayed, clicked and closed.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.vungle.ads.VungleAds;

/**
 * Vungle interstitial adapter: appId and vungleIds (the config's vungle_ids, the placement). Each
 * load creates a new ad.
 */
public class VungleInterstitialAdapter extends InterstitialAdapter {
    private VungleAds vungleAd;
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        // canPlayAd gives readiness, so show plays only an ad the SDK can play right now.
        return vungleAd != null && vungleAd.canPlayAd();
    }

    @Override
    public void show() {
        if (isReady()) {
            vungleAd.playAd();
        }
    }

    @Override
    public void release() {
        vungleAd = null;
    }

    @Override
    public String getType() {
        return AdNetwork.VUNGLE.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                vungleAd = new VungleAds(
                        BeldedorAdsSdk.getContext(), adNetwork.appId, adNetwork.vungleIds, adListener);
                vungleAd.loadAd();
            }
        });
    }

    VungleAds.Listener adListener = new VungleAds.Listener() {
        @Override
        public void onAdLoad(String placementId) {
            notifyLoaded(loadCallback);
        }

        // The placementId is not checked; any error on this listener reaches the callback as error
        // code 0.
        @Override
        public void onError(String placementId) {
            notifyError(loadCallback);
        }

        @Override
        public void onAdStart(String placementId) {
            notifyDisplayed();
        }

        @Override
        public void onAdClick(String placementId) {
            notifyClicked();
        }

        @Override
        public void onAdEnd(String placementId) {
            // The end of the ad is treated as its close.
            notifyClosed();
        }
    };
}

/*
 * Loads a PlayableAds interstitial with the SDK's global context and needs no Activity, so it is
 * built through its default constructor. On the main thread, each load makes a fresh ad from appId
 * and adUnitId and requests it. The listener reports the outcome to the stored callback and
 * forwards present, click and close to the display listener. A subclass reuses all of this and
 * only reports another type name.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.playableads.PlayableInterstitial;

/**
 * PlayableAds interstitial adapter: appId and adUnitId. Each load creates a new ad.
 */
public class PlayableAdsInterstitialAdapter extends InterstitialAdapter {
    private PlayableInterstitial interstitialAd;
    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        // canPresent decides readiness, so a request still in flight reads as not ready.
        return interstitialAd != null && interstitialAd.canPresent();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.present();
        }
    }

    @Override
    public void release() {
        interstitialAd = null;
    }

    @Override
    public String getType() {
        return AdNetwork.PLAYABLEADS.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // The ad is bound to BeldedorAdsSdk's context, not to an Activity.
                interstitialAd = new PlayableInterstitial(
                        BeldedorAdsSdk.getContext(), adNetwork.appId, adNetwork.adUnitId, adListener);
                interstitialAd.request();
            }
        });
    }

    PlayableInterstitial.Listener adListener = new PlayableInterstitial.Listener() {
        @Override
        public void onLoadFinished() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onLoadFailed(int errorCode) {
            notifyError(loadCallback);
        }

        @Override
        public void onAdPresented() {
            notifyDisplayed();
        }

        @Override
        public void onAdClicked() {
            notifyClicked();
        }

        @Override
        public void onAdClosed() {
            notifyClosed();
        }
    };
}

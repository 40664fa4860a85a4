/*
 * Runs a YouAppi ad behind the interstitial adapter contract, with createAd as the one hook that
 * picks the kind of ad. On the main thread, each load builds the ad through createAd and loads it.
 * The shared listener reports load results to the stored callback and forwards shown, clicked and
 * closed. The rewarded subclass overrides only createAd, so both kinds share load, show and the
 * listener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.youappi.ads.YouAppiAd;

/**
 * YouAppi interstitial adapter: appKey is the access token, adUnitId the ad. Each load creates a
 * new ad.
 */
public class YouAppiInterstitialAdapter extends InterstitialAdapter {
    /**
     * Protected so that a subclass's createAd can build its ad with the same context.
     */
    protected final Context context;
    private YouAppiAd ad;
    private LoadCallback loadCallback;

    public YouAppiInterstitialAdapter(Context context) {
        this.context = context;
    }

    @Override
    public boolean isReady() {
        return ad != null && ad.isAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            ad.show();
        }
    }

    @Override
    public void release() {
        ad = null;
    }

    @Override
    public String getType() {
        return AdNetwork.YOUAPPI.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // createAd is called on every load, so an override decides the ad type; it reads
                // adNetwork, and if setAffInfo was never called the throw is caught in
                // loadOnMainThread and reported as an error.
                ad = createAd();
                ad.load();
            }
        });
    }

    protected YouAppiAd createAd() {
        return YouAppiAd.interstitial(context, adNetwork.appKey, adNetwork.adUnitId, adListener);
    }

    YouAppiAd.Listener adListener = new YouAppiAd.Listener() {
        @Override
        public void onLoaded() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onLoadFailed(int errorCode) {
            notifyError(loadCallback);
        }

        @Override
        public void onShown() {
            notifyDisplayed();
        }

        @Override
        public void onClicked() {
            notifyClicked();
        }

        // The reward event does nothing, so a rewarded ad reports only shown, clicked and closed.
        @Override
        public void onRewarded() {
        }

        @Override
        public void onClosed() {
            notifyClosed();
        }
    };
}

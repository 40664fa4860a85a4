/*
 * Drives a Unity Ads interstitial for one placement. On the main thread, each load creates a new
 * ad with the held Activity, the aff's appId as the game id and its placementId, then starts
 * loading it. The ready and error callbacks complete the stored load callback. Start, click and
 * finish map to displayed, clicked and closed, so the end of the ad counts as its close. release
 * drops the ad, after which isReady reads false.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.unity3d.ads.UnityInterstitial;

/**
 * Unity Ads interstitial adapter: appId (the game id) and placementId. Each load creates a new ad.
 */
public class UnityInterstitialAdapter extends InterstitialAdapter {
    private final Activity activity;
    private UnityInterstitial interstitialAd;
    private LoadCallback loadCallback;

    private UnityInterstitialAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs an Activity to show; null for any other context.
     */
    public static UnityInterstitialAdapter create(Context context) {
        return context instanceof Activity ? new UnityInterstitialAdapter((Activity) context) : null;
    }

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
        return AdNetwork.UNITY.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                interstitialAd = new UnityInterstitial(
                        activity, adNetwork.appId, adNetwork.placementId, adListener);
                interstitialAd.load();
            }
        });
    }

    UnityInterstitial.Listener adListener = new UnityInterstitial.Listener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            // The placementId passed in is not checked, so any ready event on this listener
            // completes the stored load.
            notifyLoaded(loadCallback);
        }

        @Override
        public void onUnityAdsError(String message) {
            // Only a message is given; through notifyError the callback always gets error code 0.
            notifyError(loadCallback);
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            notifyDisplayed();
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            notifyClicked();
        }

        @Override
        public void onUnityAdsFinish(String placementId) {
            // Finish stands in for close here, so closed fires when the ad ends.
            notifyClosed();
        }
    };
}

package com.unity3d.ads;

import android.app.Activity;

import com.beldedor.stubs.StandInAd;

/** Stand-in for Unity Ads' interstitial placement (an ad service). */
public class UnityInterstitial extends StandInAd {
    private final String gameId;
    private final String placementId;
    private final Listener listener;

    public interface Listener {
        void onUnityAdsReady(String placementId);

        void onUnityAdsError(String message);

        void onUnityAdsStart(String placementId);

        void onUnityAdsClick(String placementId);

        void onUnityAdsFinish(String placementId);
    }

    public UnityInterstitial(Activity activity, String gameId, String placementId, Listener listener) {
        this.listener = listener;
        this.gameId = gameId;
        this.placementId = placementId;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        answerLoad(gameId, placementId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onUnityAdsReady(placementId);
    }

    protected void failed() {
        listener.onUnityAdsError("no game or placement id");
    }

    protected void shown() {
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId);
    }
}

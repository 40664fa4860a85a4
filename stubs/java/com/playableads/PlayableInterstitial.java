package com.playableads;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for PlayableAds' playable interstitial (an ad service). */
public class PlayableInterstitial extends StandInAd {
    private final String appId;
    private final String adUnitId;
    private final Listener listener;

    public interface Listener {
        void onLoadFinished();

        void onLoadFailed(int errorCode);

        void onAdPresented();

        void onAdClicked();

        void onAdClosed();
    }

    public PlayableInterstitial(Context context, String appId, String adUnitId, Listener listener) {
        this.listener = listener;
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    public boolean canPresent() {
        return ready;
    }

    public void request() {
        answerLoad(appId, adUnitId);
    }

    public void present() {
        answerShow();
    }

    protected void loaded() {
        listener.onLoadFinished();
    }

    protected void failed() {
        listener.onLoadFailed(1);
    }

    protected void shown() {
        listener.onAdPresented();
        listener.onAdClosed();
    }
}

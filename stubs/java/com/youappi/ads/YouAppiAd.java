package com.youappi.ads;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for YouAppi's interstitial and rewarded video (an ad service). */
public class YouAppiAd extends StandInAd {
    private final String accessToken;
    private final String adUnitId;
    private final boolean rewarded;
    private final Listener listener;

    public interface Listener {
        void onLoaded();

        void onLoadFailed(int errorCode);

        void onShown();

        void onClicked();

        void onRewarded();

        void onClosed();
    }

    private YouAppiAd(String accessToken, String adUnitId, boolean rewarded, Listener listener) {
        this.listener = listener;
        this.accessToken = accessToken;
        this.adUnitId = adUnitId;
        this.rewarded = rewarded;
    }

    public static YouAppiAd interstitial(Context context, String accessToken, String adUnitId, Listener listener) {
        return new YouAppiAd(accessToken, adUnitId, false, listener);
    }

    public static YouAppiAd rewardedVideo(Context context, String accessToken, String adUnitId, Listener listener) {
        return new YouAppiAd(accessToken, adUnitId, true, listener);
    }

    public boolean isAvailable() {
        return ready;
    }

    public void load() {
        answerLoad(accessToken, adUnitId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onLoaded();
    }

    protected void failed() {
        listener.onLoadFailed(1);
    }

    protected void shown() {
        listener.onShown();
        if (rewarded) {
            listener.onRewarded();
        }
        listener.onClosed();
    }
}

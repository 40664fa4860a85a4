package com.mobvista.msdk.out;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for Mobvista's interstitial (an ad service). */
public class MVInterstitialHandler extends StandInAd {
    private final String unitId;
    private final Listener listener;

    public interface Listener {
        void onInterstitialLoadSuccess();

        void onInterstitialLoadFail(String error);

        void onInterstitialShowSuccess();

        void onInterstitialAdClick();

        void onInterstitialClosed();
    }

    public MVInterstitialHandler(Context context, String unitId, Listener listener) {
        this.listener = listener;
        this.unitId = unitId;
    }

    public boolean isReady() {
        return ready;
    }

    public void preload() {
        answerLoad(unitId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onInterstitialLoadSuccess();
    }

    protected void failed() {
        listener.onInterstitialLoadFail("no unit id");
    }

    protected void shown() {
        listener.onInterstitialShowSuccess();
        listener.onInterstitialClosed();
    }
}

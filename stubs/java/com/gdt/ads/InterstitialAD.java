/*
 * Loads without fetching whenever the app and position ids are non-empty, else fails with 5004;
 * show displays nothing.
 */
package com.gdt.ads;

import android.app.Activity;

import com.beldedor.stubs.StandInAd;

/** Stand-in for GDT's (Tencent ads) interstitial (an ad service). */
public class InterstitialAD extends StandInAd {
    private final String appId;
    private final String posId;
    private final Listener listener;

    public interface Listener {
        void onADReceive();

        void onNoAD(int errorCode);

        void onADOpened();

        void onADClicked();

        void onADClosed();
    }

    public InterstitialAD(Activity activity, String appId, String posId, Listener listener) {
        this.listener = listener;
        this.appId = appId;
        this.posId = posId;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAD() {
        answerLoad(appId, posId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onADReceive();
    }

    protected void failed() {
        listener.onNoAD(5004);
    }

    protected void shown() {
        listener.onADOpened();
        listener.onADClosed();
    }
}

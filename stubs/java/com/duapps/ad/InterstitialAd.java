/*
 * Positive placement ids load without fetching, others fail with 1000; show displays nothing.
 */
package com.duapps.ad;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for DAP's interstitial (an ad service); placement ids are positive. */
public class InterstitialAd extends StandInAd {
    private final int placementId;
    private final Listener listener;

    public interface Listener {
        void onAdReceive();

        void onAdFail(int errorCode);

        void onAdPresent();

        void onAdClicked();

        void onAdDismissed();
    }

    public InterstitialAd(Context context, int placementId, Listener listener) {
        this.listener = listener;
        this.placementId = placementId;
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void load() {
        answerLoad(placementId > 0 ? "" + placementId : null);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onAdReceive();
    }

    protected void failed() {
        listener.onAdFail(1000);
    }

    protected void shown() {
        listener.onAdPresent();
        listener.onAdDismissed();
    }
}

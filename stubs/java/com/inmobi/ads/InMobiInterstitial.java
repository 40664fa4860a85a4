/*
 * Loads without fetching whenever the account and placement ids are non-empty, else fails with 1;
 * show displays nothing.
 */
package com.inmobi.ads;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for InMobi's interstitial (an ad service). */
public class InMobiInterstitial extends StandInAd {
    private final String accountId;
    private final String placementId;
    private final Listener listener;

    public interface Listener {
        void onAdLoadSucceeded();

        void onAdLoadFailed(int errorCode);

        void onAdDisplayed();

        void onAdClicked();

        void onAdDismissed();
    }

    public InMobiInterstitial(Context context, String accountId, String placementId, Listener listener) {
        this.accountId = accountId;
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        answerLoad(accountId, placementId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onAdLoadSucceeded();
    }

    protected void failed() {
        listener.onAdLoadFailed(1);
    }

    protected void shown() {
        listener.onAdDisplayed();
        listener.onAdDismissed();
    }
}

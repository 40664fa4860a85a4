/*
 * Non-empty ad unit ids load without fetching; the request is ignored, and show displays nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for Google Mobile Ads' interstitial (an ad service). */
public class InterstitialAd extends StandInAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return ready;
    }

    public void loadAd(AdRequest request) {
        answerLoad(adUnitId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onAdLoaded();
    }

    protected void failed() {
        listener.onAdFailedToLoad(3);
    }

    protected void shown() {
        listener.onAdOpened();
        listener.onAdClosed();
    }
}

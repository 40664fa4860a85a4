/*
 * Non-empty ad unit ids load without fetching; show plays nothing, reporting a null RewardItem as
 * the reward.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.beldedor.stubs.StandInAd;
import com.google.android.gms.ads.AdRequest;

/** Stand-in for Google Mobile Ads' rewarded video (an ad service). */
public class RewardedVideoAd extends StandInAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return ready;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        answerLoad(adUnitId);
    }

    public void show() {
        answerShow();
    }

    public void destroy(Context context) {
        ready = false;
    }

    public void destroy() {
        ready = false;
    }

    protected void loaded() {
        listener.onRewardedVideoAdLoaded();
    }

    protected void failed() {
        listener.onRewardedVideoAdFailedToLoad(3);
    }

    protected void shown() {
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(null);
        listener.onRewardedVideoAdClosed();
    }
}

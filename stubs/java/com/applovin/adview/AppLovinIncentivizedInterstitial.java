/*
 * Preload always answers loaded without fetching, and show displays nothing, ignoring the reward
 * and video listeners that AppLovin's SDK would call.
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.beldedor.stubs.StandInAd;

/**
 * Stand-in for AppLovin's rewarded interstitial (an ad service); its key is the app's, so every
 * preload answers loaded.
 */
public class AppLovinIncentivizedInterstitial extends StandInAd implements AppLovinAd {
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdDisplayListener displayListener;

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void preload(AppLovinAdLoadListener listener) {
        loadListener = listener;
        answerLoad();
    }

    public void show(Context context, String placement, Object rewardListener, Object videoListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        this.displayListener = displayListener;
        answerShow();
    }

    protected void loaded() {
        loadListener.adReceived(this);
    }

    protected void failed() {
        loadListener.failedToReceiveAd(-1);
    }

    protected void shown() {
        displayListener.adDisplayed(this);
        displayListener.adHidden(this);
    }
}

/*
 * Init and loads fetch nothing, unlike ironSource's SDK. A non-empty key with a live Activity
 * makes a rewarded video available at once, and an interstitial loads whenever a key is set. Shows
 * display nothing and only post the listener calls.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for ironSource's SDK (an ad service, one per process): init with an app key and a live
 * Activity makes a rewarded video available, else unavailable, and tells the rewarded video listener; an
 * interstitial loads when the app key is set.
 */
public class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appKey;
    private static RewardedVideoListener rewardedListener;
    private static InterstitialListener interstitialListener;
    private static boolean rewardedAvailable;
    private static boolean interstitialReady;

    public static void init(Activity activity, String key) {
        appKey = key;
        setRewardedAvailable(!TextUtils.isEmpty(key) && !activity.isDestroyed());
    }

    private static void setRewardedAvailable(final boolean available) {
        rewardedAvailable = available;
        MAIN.post(new Runnable() {
            public void run() {
                if (rewardedListener != null) {
                    rewardedListener.onRewardedVideoAvailabilityChanged(available);
                }
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedAvailable;
    }

    public static void showRewardedVideo() {
        showRewardedVideo(null);
    }

    public static void showRewardedVideo(String placementName) {
        MAIN.post(new Runnable() {
            public void run() {
                rewardedListener.onRewardedVideoAdOpened();
                rewardedListener.onRewardedVideoAdRewarded(new Placement());
                rewardedListener.onRewardedVideoAdClosed();
            }
        });
        setRewardedAvailable(false);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialReady = !TextUtils.isEmpty(appKey);
        MAIN.post(new Runnable() {
            public void run() {
                if (interstitialReady) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(new IronSourceError());
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        interstitialReady = false;
        MAIN.post(new Runnable() {
            public void run() {
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }
}

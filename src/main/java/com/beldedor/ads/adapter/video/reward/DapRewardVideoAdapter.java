/*
 * Adapts the DAP video SDK to the reward-video adapter interface. load stores the callback and
 * assigns a fresh requestId. Only when the kept context is an Activity does it post loadVideoAd to
 * the main thread; that step initialises both DAP SDKs, builds a video ad for the parsed placement
 * and attaches the shared listener. The listener reports readiness and load errors to the stored
 * LoadCallback, and playback events to rewardListener. show plays the ad on the kept Activity, but
 * only once isAvailable confirms the ad is playable.
 */
package com.beldedor.ads.adapter.video.reward;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;
import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.DuVideoAdSDK;
import com.duapps.ad.video.DuVideoAdsManager;

import java.util.UUID;

/**
 * Singleton bridge from the DAP video SDK to the reward-video callbacks. The Activity passed to
 * the latest getInstance call is kept and used for playback.
 */
public class DapRewardVideoAdapter extends RewardVideoAdapter {
    /**
     * Set by the constructor and overwritten by every getInstance call that passes an Activity;
     * show and isAvailable depend on it being an Activity.
     */
    private Context context;
    private static DapRewardVideoAdapter instance;
    /**
     * Replaced on each loadVideoAd run and null until the first posted load has run on the main
     * thread.
     */
    private DuVideoAd videoAd;
    /**
     * Holds only the callback of the latest load call, so a caller from an earlier load stops
     * receiving results.
     */
    private LoadCallback loadCallback;
    /**
     * One listener object is shared by every video ad this singleton creates, so events from any
     * of them reach the same callbacks.
     */
    DuVideoAdListener listener = new DuVideoAdListener() {
        @Override
        public void onAdPlayable() {
            // Stamped before the callback so the new load time is already in place when onLoaded
            // runs.
            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onAdEnd(AdResult adResult) {
            if (adResult.isCallToActionClicked() && rewardListener != null) {
                rewardListener.onRewardedVideoAdClick();
            }
            if (adResult.isSuccessfulView() && rewardListener != null) {
                rewardListener.onRewardedVideoAdRewarded();
            }
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onAdError(AdError adError) {
            if (loadCallback != null) {
                // Passes the SDK's own error code through, while an exception caught in load is
                // reported as 0.
                loadCallback.onError(adError.getErrorCode());
            }
        }

        @Override
        public void onAdStart() {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdOpened();
            }
        }
    };

    private DapRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null for a context that is not an Activity. Otherwise the Activity replaces the one
     * kept before.
     */
    public static DapRewardVideoAdapter getInstance(Context context) {
        DapRewardVideoAdapter dpAdapter = null;
        if (!(context instanceof Activity)) {
            AdsLogger.log("DapRewardVideoAdapter getInstance: context is not activity", null);
        } else {
            if (instance == null) {
                synchronized (DapRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new DapRewardVideoAdapter(context);
                    }
                }
            }
            // Assigned outside the synchronized block, so the latest Activity replaces the kept
            // one even when the instance already existed.
            instance.context = context;
            dpAdapter = instance;
        }
        return dpAdapter;
    }

    @Override
    public void recycleForPreload() {
        // empty
    }

    @Override
    public void restoreForPreload() {
        // empty
    }

    @Override
    public boolean isAvailable() {
        // The context checks guard the Activity cast in show.
        return videoAd != null && videoAd.isAdPlayable() && context != null && context instanceof Activity;
    }

    @Override
    public void show() {
        if (isAvailable()) {
            videoAd.playAd((Activity) context);
        }
    }


    private void loadVideoAd() {
        // Both SDKs are initialised on every load, using the application context from
        // BeldedorAdsSdk rather than the kept Activity.
        DuAdNetwork.init(BeldedorAdsSdk.getContext(), config.appKey);
        DuVideoAdSDK.init(BeldedorAdsSdk.getContext(), config.appKey);
        // A placementId that is null or not a number leaves 0; for example, "abc" loads placement
        // 0.
        int placementId = 0;
        try {
            placementId = Integer.parseInt(config.placementId);
        } catch (Throwable e) {
            // empty
        }
        videoAd = DuVideoAdsManager.getVideoAd(BeldedorAdsSdk.getContext(), placementId);
        videoAd.setListener(listener);
        videoAd.load();
    }

    @Override
    public void destroy() {
        if (videoAd != null) {
            // Only detaches the listener; videoAd itself stays referenced.
            videoAd.clearListener();
        }
    }

    @Override
    public String getType() {
        return AdNetwork.DAP.getName();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        // Without an Activity the callback is stored but nothing is loaded, so this call gives it
        // no result.
        if (context != null && context instanceof Activity) {
            requestId = UUID.randomUUID().toString();
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadVideoAd();
                    } catch (Throwable e) {
                        if (DapRewardVideoAdapter.this.loadCallback != null) {
                            DapRewardVideoAdapter.this.loadCallback.onError(0);
                        }
                    }
                }
            });
        } else {
            AdsLogger.log("DapRewardVideoAdapter load: context is not activity", null);
        }
    }
}

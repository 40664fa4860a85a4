/*
 * Drives the shared AdMob rewarded video through one adapter instance returned by getInstance.
 * load does nothing while a video is playing and answers at once if an ad is already loaded.
 * Otherwise it requests with rewardId and a "_noRefresh" network extra on the main thread.
 * rewardListener updates loaded and playing and forwards events to loadCallback and the inherited
 * listener. Rewards themselves are not passed on.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;
import android.os.Bundle;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.helper.report.RewardedReporter;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.UUID;

public class AdMobRewardedAdapter extends InterstitialAdapter {
    /**
     * The one adapter handed out by the factory for ADMOB_R; its state is shared by every caller.
     */
    private static AdMobRewardedAdapter instance;

    private RewardedVideoAd rewardedVideoAd;
    private LoadCallback loadCallback;
    private boolean loaded = false;
    /**
     * Set when the video opens and cleared when it closes; while true, load returns without doing
     * anything.
     */
    private boolean playing = false;

    public static AdMobRewardedAdapter getInstance() {
        if (instance == null) {
            synchronized (AdMobRewardedAdapter.class) {
                if (instance == null) {
                    instance = new AdMobRewardedAdapter();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean isReady() {
        // Same threading split as isReady in the other AdMob adapter: the SDK on the UI thread,
        // the loaded flag elsewhere.
        if (Helper.isUIThread()) {
            return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
        } else {
            return rewardedVideoAd != null && loaded;
        }

    }

    @Override
    public void show() {
        if (isReady()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void release() {
        try {
            // destroy(Context) is tried first; if it throws, the no-argument destroy is tried, and
            // any error from that is swallowed.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy(BeldedorAdsSdk.getContext());
                rewardedVideoAd = null;
            }
        } catch (Throwable t) {
            try {
                if (rewardedVideoAd != null) {
                    rewardedVideoAd.destroy();
                    rewardedVideoAd = null;
                }
            } catch (Throwable t2) {}
        }
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB_R.getName();
    }

    @Override
    public void load(final LoadCallback callback) {
        // In this case the callback is neither stored nor called.
        if (playing) {
            AdsLogger.debug("admob_r 正在播放，不执行加载");
            return;
        }
        loadCallback = callback;
        if (rewardedVideoAd == null) {
            // The SDK instance comes from MobileAds and is kept until release clears it.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(BeldedorAdsSdk.getContext());
        }
        // An already loaded ad is reported as loaded with a fresh loadedTime, without a new
        // request or a new requestId.
        if (isReady()) {
            loadedTime = System.currentTimeMillis();
            if (callback != null) {
                callback.onLoaded();
            }
        } else {
            Bundle extras = new Bundle();
            // The "_noRefresh" flag is passed to AdMobAdapter as a network extras bundle.
            extras.putBoolean("_noRefresh", true);
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            final AdRequest request = builder.build();
            this.loaded = false;
            requestId = UUID.randomUUID().toString();
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The listener is attached on every load, right before the request starts.
                        rewardedVideoAd.setRewardedVideoAdListener(rewardListener);
                        // This loads with rewardId, not adUnitId.
                        rewardedVideoAd.loadAd(adNetwork.rewardId, request);
                    } catch (Throwable t) {
                        if (loadCallback != null) {
                            // Start failures are reported as code 0 to loadCallback, which holds
                            // the same callback passed to this load.
                            loadCallback.onError(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void recycleForPreload() {
        // 什么都不做
    }

    @Override
    public void restoreForPreload() {
        // 什么都不做
    }

    RewardedVideoAdListener rewardListener = new RewardedVideoAdListener() {
        @Override
        public void onRewarded(RewardItem rewardItem) {
            // 什么都不做
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Closing clears both flags, so the next load is no longer blocked and will request a
            // new ad.
            loaded = false;
            playing = false;
            if (listener != null) {
                listener.onClosed();
            }
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(errorCode);
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onRewardedVideoAdLoaded() {
            loadedTime = System.currentTimeMillis();
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
            try {
                Context context = BeldedorAdsSdk.getContext();
                if (context != null) {
                    // As in the interstitial adapter, a RewardedReporter report is sent with the
                    // current requestId only for two specific google_play_services_version values.
                    int version = context.getResources().getInteger(Helper.getResId(BeldedorAdsSdk.getContext(), "integer", "google_play_services_version"));
                    if (version == 11020000 && rewardedVideoAd != null) {
                        new RewardedReporter().report(rewardedVideoAd, getRequestId(), 1104);
                    }
                    if (version == 10084000 && rewardedVideoAd != null) {
                        new RewardedReporter().report(rewardedVideoAd, getRequestId(), 1001);
                    }
                }
            } catch (Throwable t) {
                // IGNORE
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            // Opening marks the ad as used and starts the playing block on load.
            loaded = false;
            playing = true;
            if (listener != null) {
                listener.onDisplayed();
            }
        }

        @Override
        public void onRewardedVideoStarted() {
            // 什么都不做
        }
    };
}

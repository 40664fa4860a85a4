/*
 * Adapts the IronSource mediation SDK's global rewarded-video API to the reward-video adapter
 * interface. load copies a non-empty config.placementId into placementName. With an Activity
 * context, it reports onLoaded at once when a video is already available; otherwise it sets
 * loadPending, registers the listener and initialises IronSource with config.appKey. Availability
 * changes from the SDK then settle the pending load, and playback events go to rewardListener.
 * show re-registers the listener and shows the named placement, or the default one when no name is
 * set.
 */
package com.beldedor.ads.adapter.video.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.tool.AdsLogger;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.UUID;

public class IronsourceRewardVideoAdapter extends RewardVideoAdapter {
    private Context context;
    private static IronsourceRewardVideoAdapter instance;
    private LoadCallback loadCallback;
    /**
     * True from an init request until the next availability change, so a false availability counts
     * as a load failure only while a load is waiting.
     */
    private boolean loadPending = false;
    /**
     * Kept from an earlier load when config.placementId is empty, because load only overwrites it
     * with a non-empty value.
     */
    private String placementName;
    RewardedVideoListener listener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean isAvailable) {
            // Every change to true calls onLoaded, whether or not a load is pending.
            if (isAvailable) {
                loadPending = false;
                loadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }
            // Example: load with no video sets loadPending, then a false change clears it and
            // reports error 0; a later false change with nothing pending is ignored.
            if (loadPending && !isAvailable) {
                loadPending = false;
                if (loadCallback != null) {
                    loadCallback.onError(0);
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdRewarded();
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdClick();
            }
        }
    };

    public IronsourceRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null and logs for a context that is not an Activity; otherwise the Activity replaces
     * the one kept before.
     */
    public static IronsourceRewardVideoAdapter getInstance(Context context) {
        IronsourceRewardVideoAdapter ironsourceAdapter = null;
        if (!(context instanceof Activity)) {
            AdsLogger.log("IronsourceRewardVideoAdapter getInstance: context is not activity", null);
        } else {
            if (instance == null) {
                synchronized (IronsourceRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new IronsourceRewardVideoAdapter(context);
                    }
                }
            }
            instance.context = context;
            ironsourceAdapter = instance;
        }
        return ironsourceAdapter;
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
        // Asks the SDK directly, so no state held in this adapter affects the answer.
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void show() {
        if (isAvailable()) {
            // Registered again before showing so playback events reach this adapter's listener.
            IronSource.setRewardedVideoListener(listener);
            if (TextUtils.isEmpty(placementName)) {
                IronSource.showRewardedVideo();
            } else {
                IronSource.showRewardedVideo(placementName);
            }
        }
    }


    @Override
    public void destroy() {

    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE.getName();
    }

    @Override
    public void load(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        if (!TextUtils.isEmpty(config.placementId)) {
            placementName = config.placementId;
        }
        if (context != null && context instanceof Activity) {
            requestId = UUID.randomUUID().toString();
            // An already available video is reported at once, without calling init again.
            if (isAvailable()) {
                loadTime = System.currentTimeMillis();
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            } else {
                loadPending = true;
                IronSource.setRewardedVideoListener(listener);
                // Runs on the calling thread; unlike the other adapters' loads, nothing is posted
                // to the main thread.
                IronSource.init((Activity) context, config.appKey);
            }
        } else {
            AdsLogger.log("IronsourceRewardVideoAdapter load: context is not activity", null);
        }
    }
}

/*
 * Adapts the static IronSource rewarded video API to the interstitial adapter contract. A load
 * first installs the listener, and if the SDK already has a video available it reports loaded at
 * once. Otherwise it marks a load as pending and initialises the SDK on the main thread, and the
 * answer then comes through the availability callback. Open, click and close go to the display
 * listener, while start, end, reward and show failure are ignored. As in the IronSource
 * interstitial adapter, create keeps one instance per process and refreshes its Activity.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * IronSource rewarded video shown as an interstitial: appKey. The IronSource API is static, so
 * one adapter serves the process; the latest Activity is kept. The reward is not passed on.
 */
public class IronSourceRewardedAdapter extends InterstitialAdapter {
    private static IronSourceRewardedAdapter instance;
    private Activity activity;
    private LoadCallback loadCallback;
    /**
     * True only from a load that had to initialise the SDK until the first availability change
     * after it; this lets an unavailable report fail that load, while later unavailable reports
     * are dropped.
     */
    private boolean loadPending;

    private IronSourceRewardedAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs an Activity for init; null for any other context.
     */
    public static synchronized IronSourceRewardedAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        if (instance == null) {
            instance = new IronSourceRewardedAdapter((Activity) context);
        }
        instance.activity = (Activity) context;
        return instance;
    }

    @Override
    public boolean isReady() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void show() {
        if (isReady()) {
            // Set again right before showing, so this adapter hears open, click and close even if
            // another listener was installed after the load.
            IronSource.setRewardedVideoListener(adListener);
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE_R.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        // The listener is global: taken back on every load, so this adapter hears the availability.
        IronSource.setRewardedVideoListener(adListener);
        // An available video needs no init; notifyLoaded stamps loadedTime now, which starts the
        // TTL that isValid checks.
        if (isReady()) {
            notifyLoaded(callback);
        } else {
            loadPending = true;
            loadOnMainThread(callback, new Runnable() {
                @Override
                public void run() {
                    IronSource.init(activity, adNetwork.appKey);
                }
            });
        }
    }

    RewardedVideoListener adListener = new RewardedVideoListener() {
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Cases: available true always reports loaded, even with no load pending; available
            // false reports an error only for a pending load. For example, a load waiting on init
            // that gets false fails once, and a second false after that is ignored.
            if (available || loadPending) {
                loadPending = false;
                if (available) {
                    notifyLoaded(loadCallback);
                } else {
                    notifyError(loadCallback);
                }
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            notifyDisplayed();
        }

        @Override
        public void onRewardedVideoAdClosed() {
            notifyClosed();
        }

        @Override
        public void onRewardedVideoAdStarted() {
        }

        @Override
        public void onRewardedVideoAdEnded() {
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
            notifyClicked();
        }
    };
}

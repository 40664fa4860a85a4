/*
 * Bridges the static IronSource interstitial API to the adapter callbacks. create keeps one
 * process-wide instance and replaces its Activity on every call, so init uses the latest Activity.
 * A load stores the callback, then on the main thread installs the listener, initialises the SDK
 * with the aff's appKey and requests an interstitial. The listener later sends ready and failed to
 * that stored callback, and opened, clicked and closed to the display listener. Readiness is asked
 * of the SDK itself, so release has nothing to clear.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * IronSource interstitial adapter: appKey. The IronSource API is static, so one adapter serves
 * the process; the latest Activity is kept.
 */
public class IronSourceInterstitialAdapter extends InterstitialAdapter {
    /**
     * The single shared instance; create is synchronized on the class, so two first calls cannot
     * build two instances.
     */
    private static IronSourceInterstitialAdapter instance;
    private Activity activity;
    private LoadCallback loadCallback;

    private IronSourceInterstitialAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs an Activity for init; null for any other context.
     */
    public static synchronized IronSourceInterstitialAdapter create(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        if (instance == null) {
            instance = new IronSourceInterstitialAdapter((Activity) context);
        }
        // Runs on the first call as well, where it stores again the Activity the constructor just
        // stored.
        instance.activity = (Activity) context;
        return instance;
    }

    @Override
    public boolean isReady() {
        return IronSource.isInterstitialReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            IronSource.showInterstitial();
        }
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetwork.IRONSOURCE.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        // Kept in a field because the result arrives later through adListener, not from
        // loadInterstitial. A newer load overwrites it, so only the latest caller hears the
        // outcome.
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // Installed before init and the load request, so the ready or failed event of this
                // request reaches this adapter.
                IronSource.setInterstitialListener(adListener);
                IronSource.init(activity, adNetwork.appKey);
                IronSource.loadInterstitial();
            }
        });
    }

    InterstitialListener adListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError error) {
            notifyError(loadCallback);
        }

        @Override
        public void onInterstitialAdOpened() {
            notifyDisplayed();
        }

        @Override
        public void onInterstitialAdClosed() {
            notifyClosed();
        }

        @Override
        public void onInterstitialAdClicked() {
            notifyClicked();
        }
    };
}

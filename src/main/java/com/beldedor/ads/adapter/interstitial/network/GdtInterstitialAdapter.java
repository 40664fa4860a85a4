/*
 * Wraps a GDT interstitial, which is built on an Activity, in the InterstitialAdapter base. create
 * returns an adapter only for an Activity context. load stores the callback and gives
 * loadOnMainThread a task that builds the ad from appId and placementId and calls loadAD. The
 * listener reports receive and no-ad to the stored callback, and open, click and close to the
 * base's notify methods.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.gdt.ads.InterstitialAD;

/**
 * GDT interstitial adapter: appId and placementId (the pos id). Each load creates a new ad.
 */
public class GdtInterstitialAdapter extends InterstitialAdapter {
    private final Activity activity;
    private InterstitialAD interstitialAd;
    private LoadCallback loadCallback;

    /**
     * The constructor is private, so create is the only way in and activity is never null.
     */
    private GdtInterstitialAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs an Activity to show; null for any other context.
     */
    public static GdtInterstitialAdapter create(Context context) {
        // instanceof is false for null as well, so a missing context also gives null, and the
        // caller must handle a null adapter.
        return context instanceof Activity ? new GdtInterstitialAdapter((Activity) context) : null;
    }

    @Override
    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        // Only the ad is dropped; the Activity stays referenced for as long as the adapter exists.
        interstitialAd = null;
    }

    @Override
    public String getType() {
        return AdNetwork.GDT.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // The ad is built on the Activity kept by create, not on the SDK context.
                interstitialAd = new InterstitialAD(
                        activity, adNetwork.appId, adNetwork.placementId, adListener);
                interstitialAd.loadAD();
            }
        });
    }

    InterstitialAD.Listener adListener = new InterstitialAD.Listener() {
        @Override
        public void onADReceive() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onNoAD(int errorCode) {
            notifyError(loadCallback);
        }

        @Override
        public void onADOpened() {
            notifyDisplayed();
        }

        @Override
        public void onADClicked() {
            notifyClicked();
        }

        @Override
        public void onADClosed() {
            notifyClosed();
        }
    };
}

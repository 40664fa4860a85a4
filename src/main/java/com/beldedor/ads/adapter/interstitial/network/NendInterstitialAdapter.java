/*
 * Wraps a Nend interstitial. On the main thread, each load creates a new ad from the aff's spotId
 * and apiKey with the held Activity and starts loading it. The ad's listener passes loaded and
 * failed to the callback from the latest load, and shown, clicked and closed to the display
 * listener. show presents the current ad in the Activity given at creation, and release drops the
 * ad so isReady turns false.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import net.nend.ads.NendInterstitial;

/**
 * Nend interstitial adapter: spotId and apiKey. Each load creates a new ad.
 */
public class NendInterstitialAdapter extends InterstitialAdapter {
    private final Activity activity;
    private NendInterstitial interstitialAd;
    /**
     * Set by load and read by adListener when the ad answers.
     */
    private LoadCallback loadCallback;

    private NendInterstitialAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs an Activity to show; null for any other context.
     */
    public static NendInterstitialAdapter create(Context context) {
        return context instanceof Activity ? new NendInterstitialAdapter((Activity) context) : null;
    }

    @Override
    public boolean isReady() {
        // False while the ad is still loading, so a call to show that comes too early does
        // nothing.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show(activity);
        }
    }

    @Override
    public void release() {
        interstitialAd = null;
    }

    @Override
    public String getType() {
        return AdNetwork.NEND.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                // A new ad for each load; the previous one is dropped even if it had loaded.
                interstitialAd = new NendInterstitial(
                        activity, adNetwork.spotId, adNetwork.apiKey, adListener);
                interstitialAd.load();
            }
        });
    }

    NendInterstitial.Listener adListener = new NendInterstitial.Listener() {
        @Override
        public void onLoaded() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onFailedToLoad(int errorCode) {
            notifyError(loadCallback);
        }

        @Override
        public void onShown() {
            notifyDisplayed();
        }

        @Override
        public void onClicked() {
            notifyClicked();
        }

        @Override
        public void onClosed() {
            notifyClosed();
        }
    };
}

/*
 * Wraps one AdMob InterstitialAd for the interstitial adapter interface. load stores the callback
 * and creates the ad once with the network's adUnitId. It then clears the loaded flag, makes a new
 * requestId, and attaches the listener and starts the request on the main thread. The shared
 * adListener keeps the loaded flag and loadedTime current. It sends load results to loadCallback
 * and display, click and close events to the inherited listener.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.helper.report.PlayServicesReporter;
import com.beldedor.ads.tool.Helper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.UUID;

public class AdMobInterstitialAdapter extends InterstitialAdapter {
    private InterstitialAd interstitialAd;
    private LoadCallback loadCallback;
    private boolean loaded = false;

    @Override
    public boolean isReady() {
        // On the UI thread the SDK object is asked directly; on other threads the loaded flag kept
        // by adListener stands in.
        if (Helper.isUIThread()) {
            return interstitialAd != null && interstitialAd.isLoaded();
        } else {
            return interstitialAd != null && loaded;
        }

    }

    @Override
    public void show() {
        // Does nothing when no ad is ready.
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        if (interstitialAd != null) {
            // Detaching the listener stops later SDK events from reaching this adapter; the next
            // load creates a new InterstitialAd.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
    }

    @Override
    public String getType() {
        return AdNetwork.ADMOB.getName();
    }

    @Override
    public void load(final LoadCallback callback) {
        loadCallback = callback;
        final AdRequest request = new AdRequest.Builder().build();
        // The ad object is reused across loads, so the adUnitId is set only once, when it is
        // created.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(BeldedorAdsSdk.getContext());
            interstitialAd.setAdUnitId(adNetwork.adUnitId);
        }
        // Cleared before the request so off-thread isReady reports false until onAdLoaded fires.
        this.loaded = false;
        requestId = UUID.randomUUID().toString();
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    interstitialAd.setAdListener(adListener);
                    interstitialAd.loadAd(request);
                } catch (Throwable t) {
                    if (callback != null) {
                        // A throw while starting the request is reported as error code 0.
                        callback.onError(0);
                    }
                }
            }
        });
    }

    /**
     * 针对特定 play services 版本的处理
     */
    private void reportPlayServicesVersion() {
        try {
            Context context = BeldedorAdsSdk.getContext();
            if (context != null) {
                // Reads the app's google_play_services_version resource and sends a
                // PlayServicesReporter report with a code only when it equals one of two specific
                // values; other values send nothing.
                int version = context.getResources().getInteger(Helper.getResId(BeldedorAdsSdk.getContext(), "integer", "google_play_services_version"));
                if (version == 9080000) {
                    new PlayServicesReporter(BeldedorAdsSdk.getContext(), interstitialAd).report("admob", 900);
                }
                if (version == 11020000) {
                    new PlayServicesReporter(BeldedorAdsSdk.getContext(), interstitialAd).report("admob", 1104);
                }
            }
        } catch (Throwable t) {
            // IGNORE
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

    AdListener adListener = new AdListener() {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // The loaded flag is cleared on close, load failure and open, so one loaded ad is
            // never reported ready twice.
            loaded = false;
            if (listener != null) {
                listener.onClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            loaded = false;
            if (loadCallback != null) {
                loadCallback.onError(errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the application is the only event forwarded as a click.
            super.onAdLeftApplication();
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // loadedTime is stamped before the load callback runs, so the callback already sees
            // the new time.
            loadedTime = System.currentTimeMillis();
            loaded = true;
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
            reportPlayServicesVersion();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            loaded = false;
            if (listener != null) {
                listener.onDisplayed();
            }
        }
    };
}

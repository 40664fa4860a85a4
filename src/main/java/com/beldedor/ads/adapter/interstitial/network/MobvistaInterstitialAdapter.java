/*
 * Runs a Mobvista interstitial through the adapter contract. On the main thread, each load
 * initialises the Mobvista SDK from the aff's appId and affKey with the application context, then
 * builds a fresh handler for the aff's adUnitId, bound to the Activity, and preloads it. The
 * handler's listener reports success or failure to the callback stored by the last load and
 * forwards show, click and close to the display listener. isReady and show act only on the current
 * handler, and release drops it, so the adapter reads not ready until the next load.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVInterstitialHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;

/**
 * Mobvista interstitial adapter: appId and affKey start the SDK, adUnitId is the ad. Each load
 * creates a new handler.
 */
public class MobvistaInterstitialAdapter extends InterstitialAdapter {
    private final Activity activity;
    private MVInterstitialHandler handler;
    private LoadCallback loadCallback;

    private MobvistaInterstitialAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Needs an Activity to show; null for any other context.
     */
    public static MobvistaInterstitialAdapter create(Context context) {
        return context instanceof Activity ? new MobvistaInterstitialAdapter((Activity) context) : null;
    }

    @Override
    public boolean isReady() {
        // The handler is null before the first load and after release, which makes isReady false
        // without calling into the SDK.
        return handler != null && handler.isReady();
    }

    @Override
    public void show() {
        if (isReady()) {
            handler.show();
        }
    }

    @Override
    public void release() {
        handler = null;
    }

    @Override
    public String getType() {
        return AdNetwork.MOBVISTA.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        // Stored for the listener, which answers after preload returns; a later load overwrites
        // it.
        loadCallback = callback;
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                sdk.init(
                        sdk.getMVConfigurationMap(adNetwork.appId, adNetwork.affKey), activity.getApplicationContext());
                // Replacing the handler discards the earlier one, so a ready ad from a previous
                // load is no longer used.
                handler = new MVInterstitialHandler(activity, adNetwork.adUnitId, adListener);
                handler.preload();
            }
        });
    }

    MVInterstitialHandler.Listener adListener = new MVInterstitialHandler.Listener() {
        @Override
        public void onInterstitialLoadSuccess() {
            notifyLoaded(loadCallback);
        }

        @Override
        public void onInterstitialLoadFail(String error) {
            notifyError(loadCallback);
        }

        @Override
        public void onInterstitialShowSuccess() {
            notifyDisplayed();
        }

        @Override
        public void onInterstitialAdClick() {
            notifyClicked();
        }

        @Override
        public void onInterstitialClosed() {
            notifyClosed();
        }
    };
}

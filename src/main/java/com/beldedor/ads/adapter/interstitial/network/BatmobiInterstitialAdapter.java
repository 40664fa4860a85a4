/*
 * Batmobi 320x480 interstitials behind the interstitial adapter interface. load starts a request
 * only while no ad is held as loaded. The request initializes BatmobiLib with the appId and loads
 * with the placementId on the main thread. adListener stores the returned ad, sets the loaded flag
 * and reports through the load callback. Closing or releasing clears the flag so the next load can
 * request again, and clicks are forwarded and then also handled as a close.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.tool.Helper;
import com.batmobi.AdError;
import com.batmobi.BatAdBuild;
import com.batmobi.BatAdType;
import com.batmobi.BatInterstitialAd;
import com.batmobi.BatmobiLib;
import com.batmobi.IAdListener;

import java.util.UUID;

/**
 * Batmobi 插屏广告
 */
public class BatmobiInterstitialAdapter extends InterstitialAdapter {
    private LoadCallback loadCallback;
    private BatInterstitialAd interstitialAd;
    /**
     * This adapter's ad is loaded and not yet closed or released.
     */
    private boolean loaded = false;

    @Override
    public boolean isReady() {
        // Readiness comes from the SDK ad object, not from the loaded flag.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void show() {
        if (isReady()) {
            interstitialAd.show();
        }
    }

    @Override
    public void release() {
        if (interstitialAd != null) {
            // onDestory is the SDK's method name as spelled; the ad object is then dropped.
            interstitialAd.onDestory();
            interstitialAd = null;
        }
        // Clearing the flag lets the next load start a new request.
        loaded = false;
    }

    @Override
    public String getType() {
        return AdNetwork.BATMOBI.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        // While loaded, the new callback is stored but no request starts and it is not called.
        if (!loaded) {
            // 已加载的广告关闭前不再重新加载
            requestId = UUID.randomUUID().toString();
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The library is initialized again before every request.
                        BatmobiLib.init(BeldedorAdsSdk.getContext(), adNetwork.appId);
                        BatmobiLib.load(new BatAdBuild.Builder(
                                BeldedorAdsSdk.getContext(),
                                adNetwork.placementId,
                                BatAdType.INTERSTITIAL_320X480.getType(),
                                adListener
                        ).build());
                    } catch (Throwable t) {
                        if (loadCallback != null) {
                            // A throw while starting the request reaches the callback as code 0.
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

    IAdListener adListener = new IAdListener() {
        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onClicked();
            }
            // A click also runs the close path: the flag is cleared and the listener receives
            // onClicked and then onClosed.
            onAdClosed();
        }

        @Override
        public void onAdClosed() {
            loaded = false;
            if (listener != null) {
                listener.onClosed();
            }
        }

        @Override
        public void onAdError(AdError error) {
            if (loadCallback != null) {
                // Every SDK error is reported as code 0.
                loadCallback.onError(0);
            }
        }

        @Override
        public void onAdLoadFinish(Object ad) {
            // A null result, or one that is not a BatInterstitialAd, is ignored and no callback is
            // made.
            if (ad == null) {
                return;
            }
            if (ad instanceof BatInterstitialAd) {
                interstitialAd = (BatInterstitialAd) ad;
                loadedTime = System.currentTimeMillis();
                loaded = true;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                }
            }
        }

        @Override
        public void onAdShowed() {
            if (listener != null) {
                listener.onDisplayed();
            }
        }
    };
}

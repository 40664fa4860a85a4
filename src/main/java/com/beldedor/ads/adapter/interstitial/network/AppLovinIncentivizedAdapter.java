/*
 * Rewarded AppLovin ads through the interstitial adapter interface. Each load initializes the SDK
 * once per adapter instance and creates a new incentivized interstitial, then preloads it with
 * loadListener. show passes the placementId along with displayListener and clickListener. These
 * forward display, close and click to the inherited listener, while loadListener reports load
 * results to the stored callback.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;

import java.util.UUID;

/**
 * AppLovin 激励视频广告
 */
public class AppLovinIncentivizedAdapter extends InterstitialAdapter {
    private AppLovinIncentivizedInterstitial incentivizedAd = null;
    /**
     * Per adapter instance, so each new adapter calls initializeSdk on its first load.
     */
    private boolean sdkInitialized = false;

    private LoadCallback loadCallback;

    @Override
    public boolean isReady() {
        // Readiness comes only from the SDK object; no flag is kept here.
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public void show() {
        if (isReady()) {
            // The third and fourth arguments are null; only the display and click listeners are
            // supplied.
            incentivizedAd.show(
                    BeldedorAdsSdk.getContext(),
                    adNetwork.placementId,
                    null,
                    null,
                    displayListener,
                    clickListener
            );
        }
    }

    @Override
    public void release() {
        if (incentivizedAd != null) {
            // Only the reference is dropped; the next load creates a new object anyway.
            incentivizedAd = null;
        }
    }

    @Override
    public String getType() {
        return AdNetwork.APPLOVIN.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        loadCallback = callback;
        if (!sdkInitialized) {
            AppLovinSdk.initializeSdk(BeldedorAdsSdk.getContext());
            sdkInitialized = true;
        }
        // Each load replaces the previous ad object, so a pending preload on the old one no longer
        // affects isReady.
        incentivizedAd = AppLovinIncentivizedInterstitial.create(BeldedorAdsSdk.getContext());
        requestId = UUID.randomUUID().toString();
        incentivizedAd.preload(loadListener);
    }

    @Override
    public void recycleForPreload() {
        // 什么都不做
    }

    @Override
    public void restoreForPreload() {
        // 什么都不做
    }

    AppLovinAdLoadListener loadListener = new AppLovinAdLoadListener() {
        @Override
        public void adReceived(AppLovinAd ad) {
            // loadedTime is stamped before the callback runs.
            loadedTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void failedToReceiveAd(int errorCode) {
            if (loadCallback != null) {
                // Every load failure reaches the callback as code 0; the SDK's errorCode is not
                // passed on.
                loadCallback.onError(0);
            }
        }
    };

    AppLovinAdDisplayListener displayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(AppLovinAd ad) {
            if (listener != null) {
                listener.onDisplayed();
            }
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            if (listener != null) {
                listener.onClosed();
            }
        }
    };

    AppLovinAdClickListener clickListener = new AppLovinAdClickListener() {
        @Override
        public void adClicked(AppLovinAd ad) {
            if (listener != null) {
                listener.onClicked();
            }
        }
    };
}

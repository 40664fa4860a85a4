package com.beldedor.ads.wrapper.interstitial;

import android.app.Activity;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.manager.config.BootConfigItem;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.RequestCallback;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.StrategyFactory;

/**
 * The app's interstitial for one placement of the online config: load, isReady, then show the
 * ready ad of the placement's strategy, the listener hearing it on screen.
 */
public class BeldedorInterstitialAd {
    private final Activity activity;
    private final String placeId;
    private BeldedorInterstitialAdListener listener;

    public BeldedorInterstitialAd(Activity activity, String placeId) {
        this.activity = activity;
        this.placeId = placeId;
    }

    public void setBeldedorInterstitialAdListener(BeldedorInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The placement's strategy, or null while the config has no such placement (with the default
     * config every placement is local_default).
     */
    private RequestStrategy getStrategy() {
        // Under the default config every placement shares the local_default entry.
        String name = OnlineConfig.usingDefaultConfig ? "local_default" : placeId;
        BootConfigItem config = OnlineConfig.getInstance().getInterstitialConfig(AdType.INTERSTITIAL + "_" + name);
        return config == null ? null : StrategyFactory.getStrategy(config);
    }

    /**
     * Success once the strategy holds a ready ad (at once when it already does), once per load;
     * failure when the placement has no config.
     */
    public void load(final BeldedorInterstitialLoadCallback callback) {
        RequestStrategy strategy = getStrategy();
        // A missing config fails at once, on the caller's thread.
        if (strategy == null) {
            callback.onLoadFailed(placeId);
            return;
        }
        // This replaces any load callback set on the strategy before. The flag keeps success to
        // one report per load call even when the strategy calls onLoaded again.
        strategy.setLoadCallback(new RequestCallback() {
            private boolean reported;

            @Override
            public void onLoaded() {
                if (!reported) {
                    reported = true;
                    // Only success comes through here. A load that never gets an ad reports
                    // nothing.
                    callback.onLoadSuccessed(placeId);
                }
            }
        });
        strategy.load(activity);
    }

    public boolean isReady() {
        RequestStrategy strategy = getStrategy();
        // Ready means the strategy holds at least one ready ad.
        return strategy != null && !strategy.getReadyAds().isEmpty();
    }

    /**
     * Takes the ready ad from the strategy (which then loads the next) and shows it.
     */
    public void show() {
        RequestStrategy strategy = getStrategy();
        BaseAdAdapter ad = strategy == null ? null : strategy.peek(activity, true);
        // With no config, no ready ad, or an ad that is not an InterstitialAdapter, nothing is
        // shown and the listener hears nothing.
        if (ad instanceof InterstitialAdapter) {
            ((InterstitialAdapter) ad).setListener(listener);
            ad.show();
        }
    }
}

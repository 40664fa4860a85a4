/*
 * Starts the ads SDK and the standalone ChannelS analytics when created, logs a few events and a
 * guest login, then drives three kinds of ad. showAds loads an interstitial for placement "main"
 * and shows it once its load callback reports success, then takes a rewarded video from the online
 * config if one is ready. onBackPressed shows a ready inner single exit ad in place of leaving,
 * and finishes only when its yes button is pressed. Both config-driven ads go through readyAd,
 * which returns null when the config item is missing.
 */
package com.beldedor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.exit.inner.InnerExitAdCallback;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdapter;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapter;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.StrategyFactory;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialLoadCallback;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAd;
import com.calsario.channel.ChannelS;
import com.hola.sdk.HolaAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's Activity using the standalone analytics (the app's manifest declares ChannelProvider)
 * and the ads SDK, whose events then go through the standalone analytics.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ads SDK is started first. It keeps this Activity as its context and loads the online
        // config, which the later ad calls read.
        BeldedorAdsSdk.init(this);
        ChannelS channel = ChannelS.getInstance();
        // The user id listener is registered before init, so it is already in place for anything
        // init reports.
        channel.registGetUserIdListener(new HolaAnalysis.GetUerIdListener() {
            @Override
            public void onSuccess(String userId) {
                Log.i("Example", "user id " + userId);
            }
        });
        channel.init(this, "example-product", "example-channel", 1);
        channel.setCheckinKey(this, "checkin");
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("store", "example");
        channel.setExtra(this, extra);

        // Events go out three ways: named events with and without a value, a counted event, and a
        // keyed map through HolaAnalysis.log.
        channel.onEvent(this, "app_open");
        channel.onEvent(this, "level_start", "1");
        channel.onCountEvent(this, "launch");
        Map<String, String> purchase = new HashMap<String, String>();
        purchase.put("item", "coins");
        purchase.put("price", "0.99");
        HolaAnalysis.log(this, "purchase", purchase);
        channel.guestLogin(this, "player-1");
    }

    /** Once the ads config is in: an interstitial of placement "main", then a rewarded video. */
    public void showAds() {
        // This is final so the anonymous load callback can reach it.
        final BeldedorInterstitialAd interstitial = new BeldedorInterstitialAd(this, "main");
        // The listener is attached before load, so each display, click and close of this ad
        // reaches log.
        interstitial.setBeldedorInterstitialAdListener(new BeldedorInterstitialAdListener() {
            public void onDisplayed() { log("interstitial displayed"); }
            public void onClicked() { log("interstitial clicked"); }
            public void onClosed() { log("interstitial closed"); }
        });
        interstitial.load(new BeldedorInterstitialLoadCallback() {
            public void onLoadSuccessed(String placeId) {
                // Even after a successful load, show is called only on an ad the adapter reports
                // ready.
                if (interstitial.isReady()) {
                    interstitial.show();
                }
            }
            public void onLoadFailed(String placeId) { log("no interstitial for " + placeId); }
        });
        BaseAdAdapter video = readyAd(OnlineConfig.getInstance().getVideoConfig("REWARDVIDEO_rewarded_video"));
        // instanceof is false for null too, so nothing shows when no video is ready or the ready
        // ad is another adapter type.
        if (video instanceof RewardVideoAdapter) {
            ((RewardVideoAdapter) video).setRewardListener(new RewardVideoAdapter.RewardListener() {
                public void onRewardedVideoAdOpened() { log("video opened"); }
                public void onRewardedVideoAdClick() { log("video clicked"); }
                public void onRewardedVideoAdRewarded() { log("video rewarded"); }
                public void onRewardedVideoAdClosed() { log("video closed"); }
            });
            video.show();
        }
    }

    /** Leaving the app shows the exit ad when one is ready. */
    @Override
    public void onBackPressed() {
        // When an exit ad is ready, back shows it instead of leaving, and the Activity finishes
        // only from onYesClick.
        BaseAdAdapter ad = readyAd(OnlineConfig.getInstance().getExitConfig("EXIT_exit_ads"));
        if (ad instanceof InnerSingleExitAdapter) {
            ((InnerSingleExitAdapter) ad).setExitCallback(new InnerExitAdCallback() {
                public void onShow() { log("exit ad shown"); }
                public void onAdClick() { log("exit ad clicked"); }
                public void onMoreClick() { }
                public void onYesClick() { finish(); }
                public void onClose() { }
                public void onDestroy() { }
            });
            ad.show();
        } else {
            super.onBackPressed();
        }
    }

    private BaseAdAdapter readyAd(ConfigItem item) {
        // A null item short-circuits before StrategyFactory is consulted. Otherwise peek's result,
        // possibly null, is returned for the callers' instanceof checks.
        return item == null ? null : StrategyFactory.getStrategy(item).peek(this, true);
    }

    private static void log(String msg) {
        System.out.println("example: " + msg);
    }
}

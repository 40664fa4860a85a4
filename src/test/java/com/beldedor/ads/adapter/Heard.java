/*
 * Records each callback an adapter makes through the load, interstitial and reward listener
 * interfaces it implements, as one space-separated string, so a test can compare the whole order
 * through toString. Clicks and closes from both listener kinds record the same words. aff builds
 * an AffInfo with one id in every id field, and Sdk sets the base SDK context directly.
 */
package com.beldedor.ads.adapter;

import android.content.Context;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapter;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

/** What a load callback and an ad's listeners hear, in order; and an aff with every id set. */
public class Heard implements LoadCallback, BeldedorInterstitialAdListener, RewardVideoAdapter.RewardListener {
    private final StringBuilder events = new StringBuilder();

    /** Keeps the SDK's context as BeldedorAdsSdk.init does, without starting the online config. */
    static class Sdk extends BeldedorBaseSdk {
        /**
         * Writes only the inherited context field; nothing else is started.
         */
        static void use(Context activity) {
            context = activity;
        }
    }

    public static AffInfo aff(AdType type, String id) {
        AffInfo info = new AffInfo(type);
        info.affKey = info.appKey = info.appId = info.placementId = info.adUnitId = id;
        info.rewardId = info.apiKey = info.accountId = info.mediaId = info.publisherId = info.vungleIds = id;
        // spotId is numeric: any non-empty id gives 7 and an empty one gives 0, so aff(type, "")
        // leaves every id empty.
        info.spotId = id.isEmpty() ? 0 : 7;
        return info;
    }

    private void add(String event) {
        // No space goes before the first word, so loaded followed by closed gives "loaded closed".
        events.append(events.length() == 0 ? "" : " ").append(event);
    }

    public void onLoaded() {
        add("loaded");
    }

    /**
     * The code is dropped; only the fact that an error came is recorded.
     */
    public void onError(int code) {
        add("error");
    }

    public void onDisplayed() {
        add("displayed");
    }

    public void onClicked() {
        add("clicked");
    }

    public void onClosed() {
        add("closed");
    }

    public void onRewardedVideoAdOpened() {
        add("opened");
    }

    public void onRewardedVideoAdClick() {
        add("clicked");
    }

    public void onRewardedVideoAdRewarded() {
        add("rewarded");
    }

    public void onRewardedVideoAdClosed() {
        add("closed");
    }

    @Override
    public String toString() {
        return events.toString();
    }
}

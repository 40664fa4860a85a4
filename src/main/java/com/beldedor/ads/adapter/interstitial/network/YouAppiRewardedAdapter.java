package com.beldedor.ads.adapter.interstitial.network;

import android.content.Context;

import com.beldedor.ads.adapter.common.AdNetwork;
import com.youappi.ads.YouAppiAd;

/**
 * YouAppi rewarded video adapter: the interstitial adapter on a rewarded video ad; the reward
 * itself is not passed on.
 */
public class YouAppiRewardedAdapter extends YouAppiInterstitialAdapter {

    public YouAppiRewardedAdapter(Context context) {
        super(context);
    }

    @Override
    protected YouAppiAd createAd() {
        // Same keys and the same adListener as the interstitial, so events flow the same way; only
        // the ad kind differs.
        return YouAppiAd.rewardedVideo(context, adNetwork.appKey, adNetwork.adUnitId, adListener);
    }

    @Override
    public String getType() {
        return AdNetwork.YOUAPPI_R.getName();
    }
}

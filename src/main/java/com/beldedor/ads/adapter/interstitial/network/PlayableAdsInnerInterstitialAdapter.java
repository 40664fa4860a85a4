package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.common.AdNetwork;

/**
 * The "playableads_inner" aff: the PlayableAds interstitial under its own name.
 */
public class PlayableAdsInnerInterstitialAdapter extends PlayableAdsInterstitialAdapter {

    @Override
    public String getType() {
        // Only the name differs; loading and showing are the parent's.
        return AdNetwork.PLAYABLEADS_INNER.getName();
    }
}

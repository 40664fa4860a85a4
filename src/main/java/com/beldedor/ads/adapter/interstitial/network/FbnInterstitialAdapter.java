package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.common.AdNetwork;

/**
 * The "fbn" aff: Facebook's network under its own name, shown through the Facebook interstitial.
 */
public class FbnInterstitialAdapter extends FacebookInterstitialAdapter {

    @Override
    public String getType() {
        // Only the reported type differs from the Facebook adapter.
        return AdNetwork.FBN.getName();
    }
}

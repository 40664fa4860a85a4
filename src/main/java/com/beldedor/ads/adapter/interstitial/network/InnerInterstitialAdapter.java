package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;

/**
 * The SDK's own network (placeholder until the ads core lands): no inner creative yet, so every
 * load fails.
 */
public class InnerInterstitialAdapter extends InterstitialAdapter {

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void show() {
    }

    @Override
    public void release() {
    }

    @Override
    public String getType() {
        return AdNetwork.INNER.getName();
    }

    @Override
    public void load(LoadCallback callback) {
        notifyError(callback);
    }
}

package com.beldedor.ads.adapter.common;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.exit.ExitAdapterFactory;
import com.beldedor.ads.adapter.interstitial.InterstitialAdapterFactory;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapterFactory;

/**
 * Builds the adapter for a network name; each ad type has its own factory.
 */
public abstract class AdAdapterFactory {

    /**
     * May return null for an unknown name, or when the context does not suit the network.
     */
    public abstract BaseAdAdapter createAdapter(Context context, String name);

    /**
     * The factory a strategy of this ad type uses, or null for a type without adapters here.
     */
    public static AdAdapterFactory forType(AdType type) {
        // BANNER, RECTANGLE and ICON fall to null. A null type throws NullPointerException from
        // the switch.
        switch (type) {
            case INTERSTITIAL:
                return new InterstitialAdapterFactory();
            case REWARDVIDEO:
                return new RewardVideoAdapterFactory();
            case EXIT:
                return new ExitAdapterFactory();
            default:
                return null;
        }
    }
}

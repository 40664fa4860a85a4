package com.vungle.ads;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for Vungle's ad placement (an ad service). */
public class VungleAds extends StandInAd {
    private final String appId;
    private final String placementId;
    private final Listener listener;

    public interface Listener {
        void onAdLoad(String placementId);

        void onError(String placementId);

        void onAdStart(String placementId);

        void onAdClick(String placementId);

        void onAdEnd(String placementId);
    }

    public VungleAds(Context context, String appId, String placementId, Listener listener) {
        this.listener = listener;
        this.appId = appId;
        this.placementId = placementId;
    }

    public boolean canPlayAd() {
        return ready;
    }

    public void loadAd() {
        answerLoad(appId, placementId);
    }

    public void playAd() {
        answerShow();
    }

    protected void loaded() {
        listener.onAdLoad(placementId);
    }

    protected void failed() {
        listener.onError(placementId);
    }

    protected void shown() {
        listener.onAdStart(placementId);
        listener.onAdEnd(placementId);
    }
}

/*
 * Any non-empty placement id loads without fetching; destroy only clears readiness.
 */
package com.facebook.ads;

import com.beldedor.stubs.StandInAd;

/** Stand-in for what Facebook Audience Network's ads share (an ad service). */
abstract class BaseAd extends StandInAd implements Ad {
    private final String placementId;
    AdListener listener;

    BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        answerLoad(placementId);
    }

    public boolean isAdLoaded() {
        return ready;
    }

    public void show() {
        answerShow();
    }

    public void destroy() {
        ready = false;
    }

    protected void loaded() {
        listener.onAdLoaded(this);
    }

    protected void failed() {
        listener.onError(this, new AdError());
    }
}

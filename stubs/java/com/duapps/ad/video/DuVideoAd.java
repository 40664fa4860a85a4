/*
 * Positive placement ids load without fetching; playAd plays nothing, only reporting a viewed,
 * unclicked end.
 */
package com.duapps.ad.video;

import android.app.Activity;

import com.beldedor.stubs.StandInAd;
import com.duapps.ad.AdError;

/**
 * Stand-in for DAP's rewarded video (an ad service); placement ids are positive. A destroyed
 * Activity plays nothing.
 */
public class DuVideoAd extends StandInAd {
    private final int placementId;
    private DuVideoAdListener listener;

    DuVideoAd(int placementId) {
        this.placementId = placementId;
    }

    public void setListener(DuVideoAdListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    public boolean isAdPlayable() {
        return ready;
    }

    public void load() {
        answerLoad(placementId > 0 ? "" + placementId : null);
    }

    public void playAd(Activity activity) {
        if (!activity.isDestroyed()) {
            answerShow();
        }
    }

    protected void loaded() {
        listener.onAdPlayable();
    }

    protected void failed() {
        listener.onAdError(new AdError(1000));
    }

    protected void shown() {
        listener.onAdStart();
        listener.onAdEnd(new AdResult(false, true));
    }
}

/*
 * show plays nothing, only reporting impression, completion and close.
 */
package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network's rewarded video. */
public class RewardedVideoAd extends BaseAd {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    protected void shown() {
        RewardedVideoAdListener l = (RewardedVideoAdListener) listener;
        l.onLoggingImpression(this);
        l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
    }
}

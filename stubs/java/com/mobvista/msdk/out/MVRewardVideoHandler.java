package com.mobvista.msdk.out;

import android.app.Activity;

import com.beldedor.stubs.StandInAd;

/** Stand-in for Mobvista's rewarded video (an ad service); a destroyed Activity shows nothing. */
public class MVRewardVideoHandler extends StandInAd {
    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private String rewardId;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        answerLoad(unitId);
    }

    public void show(String rewardId) {
        this.rewardId = rewardId;
        if (!activity.isDestroyed()) {
            answerShow();
        }
    }

    protected void loaded() {
        listener.onVideoLoadSuccess(unitId);
    }

    protected void failed() {
        listener.onVideoLoadFail("no unit id");
    }

    protected void shown() {
        listener.onAdShow();
        listener.onAdClose(true, rewardId, 1);
    }
}

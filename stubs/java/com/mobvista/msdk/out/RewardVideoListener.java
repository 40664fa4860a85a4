package com.mobvista.msdk.out;

/** Stand-in for Mobvista's rewarded video listener. */
public interface RewardVideoListener {
    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String error);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onVideoAdClicked(String unitId);

    void onShowFail(String error);
}

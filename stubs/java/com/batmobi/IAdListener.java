package com.batmobi;

/** Stand-in for Batmobi's ad listener. */
public interface IAdListener {
    void onAdClicked();

    void onAdClosed();

    void onAdError(AdError error);

    void onAdLoadFinish(Object ad);

    void onAdShowed();
}

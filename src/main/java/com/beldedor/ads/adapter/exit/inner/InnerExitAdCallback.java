package com.beldedor.ads.adapter.exit.inner;

/**
 * What the app hears from an inner exit ad.
 */
public interface InnerExitAdCallback {
    void onShow();

    void onAdClick();

    void onMoreClick();

    /**
     * The example app finishes its Activity here.
     */
    void onYesClick();

    void onClose();

    void onDestroy();
}

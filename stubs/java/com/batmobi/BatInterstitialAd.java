/*
 * show displays nothing; it only posts onAdShowed, then onAdClosed.
 */
package com.batmobi;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Batmobi's loaded interstitial. */
public class BatInterstitialAd {
    private IAdListener listener;

    BatInterstitialAd(IAdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return listener != null;
    }

    public void show() {
        final IAdListener shown = listener;
        listener = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                shown.onAdShowed();
                shown.onAdClosed();
            }
        });
    }

    public void onDestory() {
        listener = null;
    }
}

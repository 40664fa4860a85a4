/*
 * show displays nothing, only calling displayed, impression and dismissed.
 */
package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network's interstitial. */
public class InterstitialAd extends BaseAd {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    protected void shown() {
        InterstitialAdListener l = (InterstitialAdListener) listener;
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        l.onInterstitialDismissed(this);
    }
}

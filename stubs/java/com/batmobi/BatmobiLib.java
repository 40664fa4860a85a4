/*
 * load fetches nothing; a non-empty placement id loads, an empty one errors.
 */
package com.batmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** Stand-in for Batmobi's SDK (an ad service). */
public class BatmobiLib {

    public static void init(Context context, String appId) {
    }

    public static void load(final BatAdBuild build) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(build.placementId)) {
                    build.listener.onAdError(new AdError());
                } else {
                    build.listener.onAdLoadFinish(new BatInterstitialAd(build.listener));
                }
            }
        });
    }
}

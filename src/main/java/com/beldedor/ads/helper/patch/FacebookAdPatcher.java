package com.beldedor.ads.helper.patch;

import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.helper.report.PlayServicesReporter;
import com.facebook.ads.RewardedVideoAd;

/**
 * Records the Facebook SDK version a loaded rewarded video was patched for.
 */
public class FacebookAdPatcher {

    public void patch(RewardedVideoAd ad, String requestId, int version) {
        // Goes through PlayServicesReporter.log, so a null requestId leaves __req_id out of the
        // event.
        PlayServicesReporter.log("_NEW_SDK_PATCH", AdNetwork.FACEBOOK.getName(), version, requestId);
    }
}

package com.beldedor.ads.helper.report;

import com.beldedor.ads.adapter.common.AdNetwork;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Reports an AdMob rewarded video loaded on a Play services version the SDK watches.
 */
public class RewardedReporter {

    public void report(RewardedVideoAd ad, String requestId, int version) {
        // Logged under the ADMOB_R name, apart from reports that pass their own network name.
        PlayServicesReporter.log("_NEW_SDK_VERSION", AdNetwork.ADMOB_R.getName(), version, requestId);
    }
}

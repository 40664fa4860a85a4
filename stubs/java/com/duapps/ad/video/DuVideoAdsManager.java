package com.duapps.ad.video;

import android.content.Context;

/** Stand-in for DAP's video ads manager. */
public class DuVideoAdsManager {

    public static DuVideoAd getVideoAd(Context context, int placementId) {
        return new DuVideoAd(placementId);
    }
}

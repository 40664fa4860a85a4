package com.duapps.ad.video;

import com.duapps.ad.AdError;

/** Stand-in for DAP's video listener. */
public interface DuVideoAdListener {
    void onAdPlayable();

    void onAdEnd(AdResult result);

    void onAdError(AdError error);

    void onAdStart();
}

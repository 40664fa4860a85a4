package com.duapps.ad.video;

import android.content.Context;

/** Stand-in for DAP's video SDK entry point. */
public class DuVideoAdSDK {

    public static void init(Context context, String appKey) {
    }
}

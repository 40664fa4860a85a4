package com.duapps.ad.base;

import android.content.Context;

/** Stand-in for DAP's SDK entry point. */
public class DuAdNetwork {

    public static void init(Context context, String appKey) {
    }
}

package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's SDK entry point. */
public class AppLovinSdk {

    /**
     * Does nothing here, unlike AppLovin's, which starts its SDK.
     */
    public static void initializeSdk(Context context) {
    }
}

package com.beldedor.ads;

import android.content.Context;

import com.beldedor.ads.manager.config.OnlineConfig;

/**
 * The ads SDK's start: the app calls init once, from its Application or first Activity.
 */
public class BeldedorAdsSdk extends BeldedorBaseSdk {
    public static final String KEY_ADS_ABTEST_DISENALBE = "ads_abtest_disable";

    private static long initTimestamp;

    /**
     * Keeps the given context (an Activity stays an Activity, so adapters that need one get it)
     * and the init time, then loads the online config.
     */
    public static void init(Context ctx) {
        // Replaces any earlier context. A second init also reloads the config.
        context = ctx;
        initTimestamp = System.currentTimeMillis();
        // The config load comes after context is set, because the SDK's parts read it through
        // getContext.
        OnlineConfig.getInstance().initConfig();
    }

    public static long getInitTimestamp() {
        return initTimestamp;
    }

    public static String getManifestPackageName() {
        return context == null ? null : context.getPackageName();
    }
}

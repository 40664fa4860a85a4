package com.beldedor.ads;

import android.content.Context;

/**
 * Holds the context the app started the SDK with, which every part of the SDK reads.
 */
public class BeldedorBaseSdk {
    /**
     * Null until BeldedorAdsSdk.init runs, so readers must handle null.
     */
    protected static Context context;

    public static Context getContext() {
        return context;
    }
}

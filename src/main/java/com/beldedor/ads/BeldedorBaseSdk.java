package com.beldedor.ads;

import android.content.Context;

/**
 * Holds the application context that every part of the SDK reads.
 */
public class BeldedorBaseSdk {
    protected static Context context;

    public static Context getContext() {
        return context;
    }
}

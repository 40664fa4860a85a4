package com.beldedor.ads.adapter;

/**
 * What an adapter tells its strategy about one load.
 */
public interface LoadCallback {
    void onLoaded();

    /**
     * The code's meaning depends on the adapter. The inner exit adapter always sends 0.
     */
    void onError(int code);
}

package com.beldedor.ads.unity;

import android.view.View;
import android.view.ViewGroup;

/**
 * Runnable that empties a banner frame and hides it, catching any view error so the UI thread
 * keeps running.
 */
class BeldedorAdSDKUnityBannerImpl$1 implements Runnable {
    final BeldedorAdSDKUnityBannerImpl owner;
    final ViewGroup group;

    BeldedorAdSDKUnityBannerImpl$1(BeldedorAdSDKUnityBannerImpl impl, ViewGroup group) {
        owner = impl;
        this.group = group;
    }

    @Override
    public void run() {
        try {
            // The child count is logged before clearing it, to record what was removed.
            PolyProxy.logi("banner ====>", "removeAdViewFrom getChildCount:" + group.getChildCount());
            group.removeAllViews();
            group.setVisibility(View.GONE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

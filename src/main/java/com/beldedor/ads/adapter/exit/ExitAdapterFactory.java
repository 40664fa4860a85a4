package com.beldedor.ads.adapter.exit;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdapter;

/**
 * 退出广告工厂类: the exit placement's networks; null for a name it does not know.
 */
public class ExitAdapterFactory extends AdAdapterFactory {

    @Override
    public BaseAdAdapter createAdapter(Context context, String name) {
        // Only exit_inner_single is built here. Any other name, null included, gives null, which
        // the caller must skip.
        if (AdNetwork.EXIT_INNER_SINGLE.getName().equals(name)) {
            return new InnerSingleExitAdapter();
        }
        return null;
    }
}

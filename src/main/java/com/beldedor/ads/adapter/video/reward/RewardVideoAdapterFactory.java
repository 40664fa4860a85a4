/*
 * Builds the rewarded-video adapter for a network name. The name is compared with each known
 * network's name in turn, and a match counts only when the JarNameFilter check for that network
 * also passes. On a match, that network adapter's getInstance supplies the adapter for the given
 * context.
 */
package com.beldedor.ads.adapter.video.reward;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.helper.JarNameFilter;

/**
 * Maps a network name to its rewarded-video adapter; null for an unknown name or a network whose
 * SDK is missing.
 */
public class RewardVideoAdapterFactory extends AdAdapterFactory {

    @Override
    public BaseAdAdapter createAdapter(Context context, String name) {
        // Each branch needs both the name match and its SDK check; for example, the Facebook name
        // with its SDK check failing skips every branch and reaches the null return.
        if (AdNetwork.DAP.getName().equals(name) && JarNameFilter.isDapEnabled()) {
            return DapRewardVideoAdapter.getInstance(context);
        } else if (AdNetwork.DOMOB.getName().equals(name) && JarNameFilter.isDomobEnabled()) {
            return DomobRewardVideoAdapter.getInstance(context);
        } else if (AdNetwork.FACEBOOK.getName().equals(name) && JarNameFilter.isFacebookEnabled()) {
            return FacebookRewardVideoAdapter.getInstance(context);
        } else if (AdNetwork.IRONSOURCE.getName().equals(name) && JarNameFilter.isIronSourceEnabled()) {
            return IronsourceRewardVideoAdapter.getInstance(context);
        } else if (AdNetwork.MAIO.getName().equals(name) && JarNameFilter.isMaioEnabled()) {
            return MaioRewardVideoAdapter.getInstance(context);
        } else if (AdNetwork.MOBVISTA.getName().equals(name) && JarNameFilter.isMobvistaEnabled()) {
            return MobvistaRewardVideoAdapter.getInstance(context);
        }
        // Also reached for a null name, since equals is called on the known name and returns
        // false.
        return null;
    }
}

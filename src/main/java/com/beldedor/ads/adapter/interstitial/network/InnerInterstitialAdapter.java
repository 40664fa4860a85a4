package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.resource.ResourceDownloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The SDK's own network: an inner creative of the config, shown full screen by
 * InnerInterstitialActivity.
 */
public class InnerInterstitialAdapter extends InterstitialAdapter {
    private AdCreative creative;

    @Override
    public boolean isReady() {
        return creative != null;
    }

    @Override
    public void show() {
        if (isReady()) {
            InnerInterstitialActivity.show(this, creative);
            creative = null;
        }
    }

    @Override
    public void release() {
        creative = null;
    }

    @Override
    public String getType() {
        return AdNetwork.INNER.getName();
    }

    @Override
    public void load(final LoadCallback callback) {
        loadOnMainThread(callback, new Runnable() {
            @Override
            public void run() {
                creative = pick();
                if (creative != null) {
                    notifyLoaded(callback);
                } else {
                    notifyError(callback);
                }
            }
        });
    }

    /**
     * One of the creatives with a weight and both images downloaded, chosen by weight; null when
     * there is none.
     */
    private static AdCreative pick() {
        List<AdCreative> all = AdTimingConfig.getInstance().getInnerAdsList();
        List<AdCreative> ready = new ArrayList<>();
        int total = 0;
        for (int i = 0; all != null && i < all.size(); i++) {
            AdCreative c = all.get(i);
            ResourceDownloader files = ResourceDownloader.getInstance();
            if (c.weight > 0 && files.getFile(c.imgH) != null && files.getFile(c.imgV) != null) {
                ready.add(c);
                total += c.weight;
            }
        }
        int r = total > 0 ? new Random().nextInt(total) : 0;
        for (AdCreative c : ready) {
            r -= c.weight;
            if (r < 0) {
                return c;
            }
        }
        return null;
    }
}

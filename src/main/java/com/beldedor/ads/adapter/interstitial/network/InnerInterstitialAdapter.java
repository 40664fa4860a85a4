/*
 * Loads an inner creative without any network SDK. On the main thread it picks one from the
 * config's inner ads list and keeps it only when the downloader already holds both its horizontal
 * and vertical image files, so loaded or error is reported within that same run. The chosen
 * creative is the adapter's only state: show hands it to the full-screen activity and then clears
 * it, so each load serves at most one show.
 */
package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdapter;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.resource.ResourceDownloader;

/**
 * The SDK's own network: an inner creative of the config, picked by weight as the exit ad picks
 * it, with both images downloaded; shown full screen by InnerInterstitialActivity.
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
            // Cleared after it is handed over, so isReady turns false and a second show without a
            // new load does nothing.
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
                AdCreative picked = InnerSingleExitAdapter.pick(AdTimingConfig.getInstance().getInnerAdsList());
                ResourceDownloader files = ResourceDownloader.getInstance();
                // Both image files must already be stored locally; a null pick or a missing file
                // ends the load in an error instead of keeping a creative without its images.
                boolean ready = picked != null && files.getFile(picked.imgH) != null
                        && files.getFile(picked.imgV) != null;
                // Also set to null on failure, which drops any creative kept from an earlier load.
                creative = ready ? picked : null;
                if (ready) {
                    notifyLoaded(callback);
                } else {
                    notifyError(callback);
                }
            }
        });
    }
}

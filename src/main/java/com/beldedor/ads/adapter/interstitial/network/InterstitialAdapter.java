package com.beldedor.ads.adapter.interstitial.network;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;

import java.util.UUID;

/**
 * An interstitial network's adapter: adNetwork holds the aff's ids, listener hears the ad on
 * screen, loadedTime is when the ad became ready.
 */
public abstract class InterstitialAdapter extends BaseAdAdapter {
    protected AffInfo adNetwork;
    protected BeldedorInterstitialAdListener listener;
    protected long loadedTime;

    public abstract boolean isReady();

    public abstract void release();

    @Override
    public boolean isValid() {
        // Being ready is not enough: loadedTime must also pass withinTtl, so an ad loaded too long
        // ago is invalid.
        return isReady() && withinTtl(loadedTime);
    }

    @Override
    public void setAffInfo(AffInfo affInfo) {
        super.setAffInfo(affInfo);
        // Also kept as adNetwork so subclasses read the aff's ids from it.
        adNetwork = affInfo;
    }

    public void setListener(BeldedorInterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Interstitial adapters keep no state that preload needs to drop or restore.
     */
    @Override
    public void recycleForPreload() {
    }

    @Override
    public void restoreForPreload() {
    }

    /**
     * Starts a load with a new request id: the network's calls run on the main thread, and a
     * throw there is reported as error code 0.
     */
    protected void loadOnMainThread(final LoadCallback callback, final Runnable load) {
        // A new request id is set on every load before the network is asked, even when the load
        // then fails.
        requestId = UUID.randomUUID().toString();
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the network's setup, Errors included, becomes a load error
                // instead of escaping on the main thread.
                try {
                    load.run();
                } catch (Throwable t) {
                    notifyError(callback);
                }
            }
        });
    }

    protected void notifyLoaded(LoadCallback callback) {
        // Stamped before the callback runs, so an isValid call inside onLoaded already sees the
        // new time.
        loadedTime = System.currentTimeMillis();
        if (callback != null) {
            callback.onLoaded();
        }
    }

    protected void notifyError(LoadCallback callback) {
        if (callback != null) {
            callback.onError(0);
        }
    }

    protected void notifyDisplayed() {
        if (listener != null) {
            listener.onDisplayed();
        }
    }

    protected void notifyClicked() {
        if (listener != null) {
            listener.onClicked();
        }
    }

    protected void notifyClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }
}

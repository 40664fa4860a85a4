/*
 * Adapts the Domob independent video SDK to the reward-video adapter interface, reaching its
 * manager through IndependentVideoManager.newInstance() on every call. Once config is set, load
 * posts a step to the main thread. That step sets loadRequested, re-registers the listener and
 * initialises the manager with the kept Activity and publisher id. The listener turns a
 * finished-cache state into videoReady and one onLoaded per request, and relays playback events to
 * rewardListener. show presents the video on the kept Activity while videoReady holds.
 */
package com.beldedor.ads.adapter.video.reward;

import android.app.Activity;
import android.content.Context;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;
import com.pad.android_independent_video_sdk.IndependentVideoAvailableState;
import com.pad.android_independent_video_sdk.IndependentVideoListener;
import com.pad.android_independent_video_sdk.IndependentVideoManager;

import java.util.UUID;

public class DomobRewardVideoAdapter extends RewardVideoAdapter {

    private static DomobRewardVideoAdapter instance;

    private Context context;
    private LoadCallback loadCallback;
    /**
     * Set only by a finished-cache state that arrives after a load request, and cleared by any
     * other state or when the video is about to present.
     */
    private boolean videoReady;
    /**
     * Makes a finished-cache state report onLoaded at most once per load; without a pending
     * request, that state leaves videoReady unchanged and calls nothing.
     */
    private boolean loadRequested;

    private DomobRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null and logs for a context that is not an Activity; otherwise the Activity replaces
     * the one kept before.
     */
    public static DomobRewardVideoAdapter getInstance(Context context) {
        DomobRewardVideoAdapter domobAdapter = null;
        if (!(context instanceof Activity)) {
            AdsLogger.log("DomobRewardVideoAdapter getInstance: mContext is not activity", null);
        } else {
            if (instance == null) {
                synchronized (DomobRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new DomobRewardVideoAdapter(context);
                    }
                }
            }
            instance.context = context;
            domobAdapter = instance;
        }
        return domobAdapter;
    }

    @Override
    public void recycleForPreload() {
        // empty
    }

    @Override
    public void restoreForPreload() {
        // empty
    }

    @Override
    public boolean isAvailable() {
        // Reflects only the last state the listener saw; the SDK is not queried here.
        return videoReady;
    }

    @Override
    public void show() {
        if (isAvailable()) {
            IndependentVideoManager.newInstance().presentIndependentVideo((Activity) context);
        }
    }


    @Override
    public void destroy() {
    }

    @Override
    public String getType() {
        return AdNetwork.DOMOB.getName();
    }

    IndependentVideoListener listener = new IndependentVideoListener() {

        @Override
        public void videoVailable(IndependentVideoAvailableState independentVideoAvailableState) {
            if (independentVideoAvailableState == IndependentVideoAvailableState.VideoStateFinishedCache) {
                // Example: load sets loadRequested, then the first finished-cache state clears it,
                // sets videoReady and calls onLoaded; a second one before another load does
                // nothing.
                if (loadRequested) {
                    loadRequested = false;
                    videoReady = true;
                    loadTime = System.currentTimeMillis();
                    if (loadCallback != null) {
                        loadCallback.onLoaded();
                    }
                }
            } else {
                // Any other availability state marks the video as not ready, even while a request
                // is pending.
                videoReady = false;
            }
        }

        @Override
        public void videoDidLoadError(String error) {
            if (loadCallback != null) {
                // The SDK error text is not passed on, and every load error is reported as -1.
                loadCallback.onError(-1);
            }
        }

        @Override
        public void videoPlayError(String error) {
        }

        @Override
        public void videoDidStartLoad() {

        }

        @Override
        public void videoDidFinishLoad(boolean isVideoPlayable) {

        }

        @Override
        public void videoWillPresent() {
            // Cleared here so isAvailable reports false for the video being shown until a new
            // cache finishes.
            videoReady = false;
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdOpened();
            }
        }

        @Override
        public void videoDidClosed() {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void videoCompletePlay() {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdRewarded();
            }
        }
    };

    @Override
    public void load(final LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        // With no config nothing is posted, and the stored callback gets no result from this call.
        if (config != null) {
            requestId = UUID.randomUUID().toString();
            Helper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadRequested = true;
                    // Removing before adding keeps a single registration of this listener when
                    // load is called again.
                    IndependentVideoManager.newInstance().removeIndependentVideoListener(listener);
                    IndependentVideoManager.newInstance().addIndependentVideoListener(listener);
                    // Both calls cast the kept context, which getInstance only ever sets to an
                    // Activity.
                    IndependentVideoManager.newInstance().disableShowAlert((Activity) context, false);
                    IndependentVideoManager.newInstance().init((Activity) context, config.publisherId, false);
                }
            });
        }
    }
}

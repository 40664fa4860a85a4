/*
 * Adapts the Mobvista SDK's MVRewardVideoHandler to the reward-video adapter interface. With an
 * Activity context, load reports onLoaded at once when the current handler is ready. Otherwise it
 * assigns a fresh requestId and posts loadVideoAd to the main thread, which initialises the SDK
 * with the app id, affKey and optional manifest package name, creates the handler on first use and
 * loads it. getInstance drops the handler whenever the Activity changes, so a handler is only
 * built on the kept Activity. The listener reports load results to the stored LoadCallback and
 * playback events to rewardListener, and show plays config.rewardId.
 */
package com.beldedor.ads.adapter.video.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MVRewardVideoHandler;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.RewardVideoListener;

import java.util.Map;
import java.util.UUID;

public class MobvistaRewardVideoAdapter extends RewardVideoAdapter {
    private Context context;
    private static MobvistaRewardVideoAdapter instance;

    private LoadCallback loadCallback;
    /**
     * Created in loadVideoAd on the kept Activity and reused across loads until destroy clears it.
     */
    private MVRewardVideoHandler handler;
    RewardVideoListener listener = new RewardVideoListener() {
        @Override
        public void onVideoLoadSuccess(String unitId) {
            loadTime = System.currentTimeMillis();
            if (loadCallback != null) {
                loadCallback.onLoaded();
            }
        }

        @Override
        public void onVideoLoadFail(String error) {
            if (loadCallback != null) {
                loadCallback.onError(0);
            }
        }

        @Override
        public void onAdShow() {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdOpened();
            }
        }

        // When the view was complete, the reward is sent before close; rewardName and rewardAmount
        // are not passed on.
        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            if (isCompleteView && rewardListener != null) {
                rewardListener.onRewardedVideoAdRewarded();
            }
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            if (rewardListener != null) {
                rewardListener.onRewardedVideoAdClick();
            }
        }

        @Override
        public void onShowFail(String error) {

        }
    };

    private MobvistaRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null and logs for a context that is not an Activity.
     */
    public static MobvistaRewardVideoAdapter getInstance(Context context) {
        MobvistaRewardVideoAdapter mobvistaAdapter = null;
        if (!(context instanceof Activity)) {
            AdsLogger.log("MobvistaRewardVideoAdapter getInstance: context is not activity", null);
        } else {
            if (instance == null) {
                synchronized (MobvistaRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new MobvistaRewardVideoAdapter(context);
                    }
                }
            }
            // A handler built on the Activity kept before is dropped, so the next load builds it
            // on this one.
            if (instance.context != context) {
                instance.destroy();
                instance.context = context;
            }
            mobvistaAdapter = instance;
        }
        return mobvistaAdapter;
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
        // A null handler, as before the first load or after destroy, reads as not available.
        return handler != null && handler.isReady();
    }

    @Override
    public void show() {
        if (isAvailable()) {
            // config.rewardId is read at show time, so it comes from whatever config is current
            // then.
            handler.show(config.rewardId);
        }
    }

    private void loadVideoAd() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        // The SDK's configuration map is extended with the manifest package name only when one is
        // set.
        Map map = sdk.getMVConfigurationMap(config.appId, config.affKey);
        if (!TextUtils.isEmpty(BeldedorAdsSdk.getManifestPackageName())) {
            map.put("applicationID", BeldedorAdsSdk.getManifestPackageName());
        }
        // Initialised with the application context, while the handler below is built on the
        // Activity itself.
        sdk.init(map, context.getApplicationContext());
        // adUnitId is read only when the handler is created. A changed adUnitId takes effect only
        // after destroy.
        if (handler == null) {
            handler = new MVRewardVideoHandler((Activity) context, config.adUnitId);
        }
        handler.setRewardVideoListener(listener);
        handler.load();
    }

    @Override
    public void destroy() {
        if (handler != null) {
            // The listener is detached before the handler is dropped, so a late event from it no
            // longer reaches this adapter's callbacks.
            handler.setRewardVideoListener(null);
            handler = null;
        }
    }

    @Override
    public String getType() {
        return AdNetwork.MOBVISTA.getName();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
        if (context != null && context instanceof Activity) {
            // A ready handler is reported at once without a new requestId, so requestId stays that
            // of the load that filled it.
            if (isAvailable()) {
                loadTime = System.currentTimeMillis();
                // Re-attached so events from the ready ad go to this adapter's listener.
                handler.setRewardVideoListener(listener);
                if (this.loadCallback != null) {
                    this.loadCallback.onLoaded();
                }
            } else {
                requestId = UUID.randomUUID().toString();
                Helper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadVideoAd();
                        } catch (Throwable e) {
                            if (MobvistaRewardVideoAdapter.this.loadCallback != null) {
                                MobvistaRewardVideoAdapter.this.loadCallback.onError(0);
                            }
                        }
                    }
                });
            }
        } else {
            AdsLogger.log("MobvistaRewardVideoAdapter load: context is not activity", null);
        }
    }
}

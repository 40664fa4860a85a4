/*
 * Adapts the maio SDK's static API to the reward-video adapter interface, with placementId holding
 * the zone taken from config.zoneId. With an Activity context, load initialises maio with
 * config.mediaId and a fresh listener. That listener reports a showable matching zone as loaded
 * and a matching failure as error 0, and sends playback events to rewardListener. isAvailable and
 * show act on the kept zone, or on maio's default when the zone is empty. No LoadCallback field is
 * kept; each listener closes over the callback of the load that created it.
 */
package com.beldedor.ads.adapter.video.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.tool.AdsLogger;

import java.util.UUID;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class MaioRewardVideoAdapter extends RewardVideoAdapter {
    private static MaioRewardVideoAdapter instance;
    private Context context;
    /**
     * Set at the start of every load, even one that then only logs because the context is not an
     * Activity.
     */
    private String placementId;

    private MaioRewardVideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null and logs for a context that is not an Activity; otherwise the Activity replaces
     * the one kept before.
     */
    public static MaioRewardVideoAdapter getInstance(Context context) {
        MaioRewardVideoAdapter maioRewardVideoAdapter = null;
        if (!(context instanceof Activity)) {
            AdsLogger.log("MaioRewardVideoAdapter getInstance: context is not activity", null);
        } else {
            if (instance == null) {
                synchronized (MaioRewardVideoAdapter.class) {
                    if (instance == null) {
                        instance = new MaioRewardVideoAdapter(context);
                    }
                }
            }
            instance.context = context;
            maioRewardVideoAdapter = instance;
        }
        return maioRewardVideoAdapter;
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
        try {
            // Any exception from the SDK makes the ad count as unavailable instead of reaching the
            // caller.
            return TextUtils.isEmpty(placementId) ? MaioAds.canShow() : MaioAds.canShow(placementId);
        } catch (Throwable ignore) {
            // empty
        }
        return false;
    }

    @Override
    public void show() {
        if (TextUtils.isEmpty(placementId)) {
            MaioAds.show();
        } else {
            MaioAds.show(placementId);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getType() {
        return AdNetwork.MAIO.getName();
    }

    @Override
    public void load(final LoadCallback loadCallback) {
        placementId = config.zoneId;
        if (context != null && context instanceof Activity) {
            requestId = UUID.randomUUID().toString();
            // A new listener is built on every load, and it compares zones against the placementId
            // field as it is when each event arrives, not as it was at this load.
            MaioAds.init((Activity) context, config.mediaId, new MaioAdsListener() {
                @Override
                public void onInitialized() {

                }

                @Override
                public void onChangedCanShow(String zoneId, boolean canShow) {
                    // Example: with placementId "z1", canShow true for zone "z2" is ignored while
                    // true for "z1" reports onLoaded; an empty placementId accepts any zone, and
                    // each such event calls onLoaded again.
                    if ((TextUtils.isEmpty(placementId) || placementId.equals(zoneId)) && canShow) {
                        loadTime = System.currentTimeMillis();
                        if (loadCallback != null) {
                            loadCallback.onLoaded();
                        }
                    }
                }

                @Override
                public void onOpenAd(String zoneId) {
                    if (rewardListener != null) {
                        rewardListener.onRewardedVideoAdOpened();
                    }
                }

                @Override
                public void onStartedAd(String zoneId) {

                }

                @Override
                public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
                    // Only a finish that was not skipped grants the reward; playtime and duration
                    // are not used.
                    if (!skipped && rewardListener != null) {
                        rewardListener.onRewardedVideoAdRewarded();
                    }
                }

                @Override
                public void onClickedAd(String zoneId) {
                    if (rewardListener != null) {
                        rewardListener.onRewardedVideoAdClick();
                    }
                }

                @Override
                public void onClosedAd(String zoneId) {
                    if (rewardListener != null) {
                        rewardListener.onRewardedVideoAdClosed();
                    }
                }

                @Override
                public void onFailed(FailNotificationReason reason, String zoneId) {
                    // The failure reason is not passed on; a matching failure reports 0, and the
                    // same zone rule as above filters out the rest.
                    if ((TextUtils.isEmpty(placementId) || placementId.equals(zoneId))) {
                        if (loadCallback != null) {
                            loadCallback.onError(0);
                        }
                    }
                }
            });
        } else {
            AdsLogger.log("MaioRewardVideoAdapter load: context is not activity", null);
        }
    }
}

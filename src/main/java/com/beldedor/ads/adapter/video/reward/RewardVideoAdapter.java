package com.beldedor.ads.adapter.video.reward;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AffInfo;

/**
 * A rewarded-video network's adapter: config holds the aff's ids, rewardListener hears the video
 * as the network reports it, loadTime is when it became ready.
 */
public abstract class RewardVideoAdapter extends BaseAdAdapter {
    protected AffInfo config;
    protected RewardListener rewardListener;
    protected long loadTime;

    /**
     * The video's events as a subclass forwards them; onRewardedVideoAdRewarded is where a reward
     * reaches the caller.
     */
    public interface RewardListener {
        void onRewardedVideoAdOpened();

        void onRewardedVideoAdClick();

        void onRewardedVideoAdRewarded();

        void onRewardedVideoAdClosed();
    }

    public abstract boolean isAvailable();

    public abstract void destroy();

    @Override
    public boolean isValid() {
        // Subclasses must set loadTime when the video becomes available; isValid also needs it
        // inside the TTL.
        return isAvailable() && withinTtl(loadTime);
    }

    @Override
    public void setAffInfo(AffInfo affInfo) {
        super.setAffInfo(affInfo);
        // Also kept as config so subclasses read the aff's ids from it.
        config = affInfo;
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }
}

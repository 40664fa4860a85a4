/*
 * A rewarded-video placement: the common placement settings plus a minimum reward time and a flag
 * for showing the ad.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

public class VideoConfigItem extends ConfigItem {
	private int minRewardTime;
	private boolean showAd;

	@Override
	public AdType getAdType() {
		return AdType.REWARDVIDEO;
	}

	public void setMinRewardTime(int minRewardTime) {
		this.minRewardTime = minRewardTime;
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}
}

/*
 * Adds interstitial settings to the common placement ones: a cache time, a random show-delay range
 * given by its two bounds, and a remove-ads message flag.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

/**
 * An interstitial placement; its placement type is the config's ad_type ("boot" for the ad shown
 * at start).
 */
public class BootConfigItem extends ConfigItem {
	private String placementType;
	private int cacheTime;
	/**
	 * This and randomDelayShowMax bound the random delay. Nothing here checks that the minimum
	 * stays at or below the maximum.
	 */
	private long randomDelayShowMin;
	private long randomDelayShowMax;
	private boolean showRemoveAdMsg;

	/**
	 * Every boot placement, the start ad included, has the interstitial type, so only
	 * placementType tells them apart.
	 */
	@Override
	public AdType getAdType() {
		return AdType.INTERSTITIAL;
	}

	public String getPlacementType() {
		return placementType;
	}

	public void setPlacementType(String placementType) {
		this.placementType = placementType;
	}

	public void setCacheTime(int cacheTime) {
		this.cacheTime = cacheTime;
	}

	public void setRandomDelayShowMin(long randomDelayShowMin) {
		this.randomDelayShowMin = randomDelayShowMin;
	}

	public void setRandomDelayShowMax(long randomDelayShowMax) {
		this.randomDelayShowMax = randomDelayShowMax;
	}

	public void setShowRemoveAdMsg(boolean showRemoveAdMsg) {
		this.showRemoveAdMsg = showRemoveAdMsg;
	}
}

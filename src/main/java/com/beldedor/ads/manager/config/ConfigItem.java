package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.show.ShowConfig;
import com.beldedor.ads.manager.strategy.StrategyFactory;

import java.util.ArrayList;

/**
 * One placement of the online config: its affs and the settings its strategy loads them with.
 */
public abstract class ConfigItem {
	private String placementId;
	private boolean onlyWifi;
	private ShowConfig showConfig;
	private ArrayList<AffInfo> affInfos;
	/**
	 * -1 until the config sets init_number, so a placement without it loads every aff at once.
	 */
	private int initNumber = -1;
	private long delayInit;

	public abstract AdType getAdType();

	/**
	 * Parallel unless a subclass overrides it.
	 */
	public StrategyFactory.StrategyType getStrategyType() {
		return StrategyFactory.StrategyType.Parallel;
	}

	public String getPlacementId() {
		return placementId;
	}

	public void setPlacementId(String placementId) {
		this.placementId = placementId;
	}

	public boolean isOnlyWifi() {
		return onlyWifi;
	}

	public void setOnlyWifi(boolean onlyWifi) {
		this.onlyWifi = onlyWifi;
	}

	public void setShowConfig(ShowConfig showConfig) {
		this.showConfig = showConfig;
	}

	public ArrayList<AffInfo> getAffInfos() {
		return affInfos;
	}

	public void setAffInfos(ArrayList<AffInfo> affInfos) {
		this.affInfos = affInfos;
	}

	/**
	 * The config's init_number: how many affs load at once, the rest waiting as backups; -1 loads
	 * every aff at once.
	 */
	public void setInitNumber(int initNumber) {
		this.initNumber = initNumber;
	}

	/**
	 * Answers the raw init_number: -1 means no split into primaries and backups.
	 */
	public int getPrimaryCount() {
		return initNumber;
	}

	/**
	 * The config's delay_init in milliseconds, waited before the placement preloads.
	 */
	public void setDelayInit(long delayInit) {
		this.delayInit = delayInit;
	}

	public long getPreloadDelay() {
		// 0 when delay_init was never set, so the preload starts at once.
		return delayInit;
	}
}

/*
 * A banner placement: the common settings under the banner ad type.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

public class BannerConfigItem extends ConfigItem {

	@Override
	public AdType getAdType() {
		return AdType.BANNER;
	}
}

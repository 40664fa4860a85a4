/*
 * An exit placement: the common settings under the exit ad type.
 */
package com.beldedor.ads.manager.config;

import com.beldedor.ads.adapter.common.AdType;

public class ExitConfigItem extends ConfigItem {

	@Override
	public AdType getAdType() {
		return AdType.EXIT;
	}
}

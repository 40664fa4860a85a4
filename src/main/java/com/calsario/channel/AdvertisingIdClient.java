/*
 * Reads the advertising id through Google Play services and copies its id and limit-ad-tracking
 * flag into a small immutable holder, so callers depend only on AdInfo.
 */
package com.calsario.channel;

import android.content.Context;

/**
 * The device's advertising id and limit-ad-tracking flag, as Google Play services gives them.
 */
public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String mId;
		private final boolean mLimitAdTrackingEnabled;

		AdInfo(String id, boolean limitAdTrackingEnabled) {
			mId = id;
			mLimitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return mLimitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) {
		// This call blocks while Play services answers, so it belongs off the main thread.
		com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info =
				com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context);
		return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
	}
}

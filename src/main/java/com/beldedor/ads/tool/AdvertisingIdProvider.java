package com.beldedor.ads.tool;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id and its opt-out (limit ad tracking) flag, from Google Play services.
 */
public class AdvertisingIdProvider {

    public static class AdvertisingInfo {
        private final String id;
        private final boolean optOut;

        /**
         * Package-private: only getAdvertisingInfo builds it.
         */
        AdvertisingInfo(String id, boolean optOut) {
            this.id = id;
            this.optOut = optOut;
        }

        public String getId() {
            return id;
        }

        public boolean isOptOut() {
            return optOut;
        }
    }

    /** Asks Play services, which may block or fail: call it off the main thread. */
    public static AdvertisingInfo getAdvertisingInfo(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        // isLimitAdTrackingEnabled is kept as optOut; true means the user asked to limit ad
        // tracking.
        return new AdvertisingInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}

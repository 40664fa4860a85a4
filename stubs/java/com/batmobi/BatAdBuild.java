/*
 * The context and adType arguments are ignored here.
 */
package com.batmobi;

import android.content.Context;

/** Stand-in for Batmobi's load request. */
public class BatAdBuild {
    String placementId;
    IAdListener listener;

    public static class Builder {
        private final BatAdBuild build = new BatAdBuild();

        public Builder(Context context, String placementId, int adType, IAdListener listener) {
            build.placementId = placementId;
            build.listener = listener;
        }

        public BatAdBuild build() {
            return build;
        }
    }
}

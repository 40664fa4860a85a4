package com.beldedor.ads.tool;

import java.util.Map;

/**
 * The ads SDK's tracking events: TrackingHelper.build().setKey(key).addParams(params).log().
 */
public class TrackingHelper {

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public static void addToConfigMap(String key, String value) {
        // TODO(issue 4)
    }

    public TrackingHelper setKey(String key) {
        // TODO(issue 4)
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        // TODO(issue 4)
        return this;
    }

    public void log() {
        // TODO(issue 4)
    }

    public void error(String message) {
        // TODO(issue 4)
    }
}

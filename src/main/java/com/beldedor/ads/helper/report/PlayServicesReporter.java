package com.beldedor.ads.helper.report;

import android.content.Context;

import com.beldedor.ads.tool.TrackingHelper;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;

/**
 * Reports that a network's ad loaded on a Play services version the SDK watches.
 */
public class PlayServicesReporter {

    public PlayServicesReporter(Context context, InterstitialAd ad) {
    }

    public void report(String network, int version) {
        // No request id here, so the event carries only network and version.
        log("_NEW_SDK_VERSION", network, version, null);
    }

    /**
     * One tracking event with the network, the version and the load's request id.
     */
    public static void log(String key, String network, int version, String requestId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("__network", network);
        params.put("__version", String.valueOf(version));
        // __req_id is left out, not sent empty, when there is no request id.
        if (requestId != null) {
            params.put("__req_id", requestId);
        }
        // The version travels as text, since every param is a String.
        TrackingHelper.build().setKey(key).addParams(params).log();
    }
}

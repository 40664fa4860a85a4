/*
 * Builds one analytics event per instance and sends it to whichever analytics back end is present
 * when log() runs. A process-wide map holds values stamped on every event. Each instance keeps its
 * own key and params. log() merges the two, and params win when a name clashes.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.channel.AppIdentity;
import com.beldedor.channel.Util;
import com.hola.sdk.HolaAnalysis;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The ads SDK's tracking events: TrackingHelper.build().setKey(key).addParams(params).log().
 * Each event carries the values of addToConfigMap; it goes to the standalone analytics when the
 * app declares it, else to the embedded one.
 */
public class TrackingHelper {
    /**
     * Concurrent because addToConfigMap and log may run on different threads. ConcurrentHashMap
     * rejects null keys and values, which is why addToConfigMap checks for null first.
     */
    private static final Map<String, String> configMap = new ConcurrentHashMap<String, String>();

    private String key;
    private final Map<String, String> params = new HashMap<String, String>();

    public static TrackingHelper build() {
        return new TrackingHelper();
    }

    public static void addToConfigMap(String key, String value) {
        if (key != null && value != null) {
            configMap.put(key, value);
        }
    }

    public TrackingHelper setKey(String key) {
        this.key = key;
        return this;
    }

    public TrackingHelper addParams(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public void log() {
        Context context = BeldedorAdsSdk.getContext();
        // With no SDK context or an empty key, the event is dropped silently: nothing is logged
        // and nothing is thrown.
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The shared config is copied first so same-named params override it. For example, config
        // {"ch":"a"} plus params {"ch":"b"} logs ch=b.
        Map<String, String> content = new HashMap<String, String>(configMap);
        content.putAll(params);
        try {
            if (Util.analysisSdkExists()) {
                HolaAnalysis.log(context, key, content);
            } else {
                AppIdentity.getInstance().recordEvent(context, key, new JSONObject(content).toString());
            }
        } catch (Throwable e) {
            AdsLogger.logException("tracking " + key, e);
        }
    }

    /**
     * Logs an SDK error as the _NEW_SDK_ERROR event with its message.
     */
    public void error(String message) {
        // This overwrites any key set earlier. A null message is sent as the text "null".
        key = "_NEW_SDK_ERROR";
        params.put("msg", String.valueOf(message));
        log();
    }
}

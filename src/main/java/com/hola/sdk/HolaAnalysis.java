/*
 * Exposes event logging by handing each call straight to the ChannelS singleton.
 */
package com.hola.sdk;

import android.content.Context;

import com.calsario.channel.ChannelS;

import java.util.Map;

/**
 * The standalone analytics' public facade.
 */
public class HolaAnalysis {

    public interface GetUerIdListener {
        void onSuccess(String userId);
    }

    /**
     * The arguments pass through unchanged, so null handling is whatever ChannelS.onEvent does.
     */
    public static void log(Context context, String key, Map<String, String> content) {
        ChannelS.getInstance().onEvent(context, key, content);
    }
}

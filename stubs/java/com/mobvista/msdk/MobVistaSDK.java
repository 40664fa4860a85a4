package com.mobvista.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Mobvista's SDK entry point. */
public class MobVistaSDK {

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        return new HashMap<>();
    }

    public void init(Map<String, String> configuration, Context context) {
    }
}

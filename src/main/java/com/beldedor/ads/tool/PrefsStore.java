/*
 * Wraps one private SharedPreferences file for string and boolean values; each call looks the file
 * up by name again.
 */
package com.beldedor.ads.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The ads SDK's own preferences.
 */
public class PrefsStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("beldedor_ads", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Returns null when the key was never written.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is already in memory, so a
        // read right after it sees that value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}

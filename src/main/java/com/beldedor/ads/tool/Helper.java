package com.beldedor.ads.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Threads and resources shared by the ads SDK: one worker thread for config and retries, the
 * main thread for the network SDKs.
 */
public class Helper {
    private static Handler workHandler;
    private static Handler mainHandler;

    private static synchronized Handler getWorkHandler() {
        if (workHandler == null) {
            // One thread for all work, so tasks run one at a time in posting order; it is never
            // quit.
            HandlerThread thread = new HandlerThread("BeldedorAdsWork");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            // Bound to the main looper, so runnables posted here run on the UI thread whatever
            // thread posts them.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static void runOnWorkThread(Runnable r) {
        getWorkHandler().post(r);
    }

    public static void runOnWorkThread(Runnable r, long delay) {
        // delay is in milliseconds, counted from this call.
        getWorkHandler().postDelayed(r, delay);
    }

    public static void removeOnWorkThread(Runnable r) {
        // Removes only pending posts of this runnable; one already running goes on.
        getWorkHandler().removeCallbacks(r);
    }

    public static void runOnMainThread(Runnable r) {
        getMainHandler().post(r);
    }

    public static boolean isUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Looks a resource up by name, so the SDK needs no R class of the app; 0 when it is missing.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * The app key from the manifest's meta-data com.beldedor.ads.APP_KEY, or null.
     */
    public static String getAppKey(Context context) {
        return getMetaData(context, "com.beldedor.ads.APP_KEY");
    }

    public static String getMetaData(Context context, String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString gives null for a missing key or a value that isn't a String.
            return metaData == null ? null : metaData.getString(name);
        } catch (Throwable e) {
            return null;
        }
    }
}

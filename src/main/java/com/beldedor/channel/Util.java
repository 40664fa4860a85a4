package com.beldedor.channel;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldedor.ads.BeldedorBaseSdk;

public class Util {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * True when the app's manifest declares the standalone analytics' provider; the ads part then
     * logs through it and keeps its own copy off.
     */
    public static boolean analysisSdkExists() {
        Context context = BeldedorBaseSdk.getContext();
        try {
            context.getPackageManager().getProviderInfo(
                    new ComponentName(context, "com.calsario.channel.ChannelProvider"), 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}

package com.beldedor.ads.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.helper.FileHelper;

import java.io.InputStream;

public class DeviceInfoHelper {
    /** The default ads config, encoded with the app key (see the README). */
    private static final String ADS_ASSET = "beldedor_ads.conf";

    /**
     * "wifi", "mobile", or "none" without a connection.
     */
    public static String getNetWorkType(Context context) {
        // getActiveNetworkInfo is null without a default network.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, Ethernet among them, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * The default ads config of the assets, or null.
     */
    public static String getAdsText() {
        try {
            InputStream in = BeldedorAdsSdk.getContext().getAssets().open(ADS_ASSET);
            try {
                return new String(FileHelper.readBytes(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing asset ends here, logged only when debug logging is on.
            AdsLogger.logException("default config", e);
            return null;
        }
    }

    /**
     * "l" in landscape, else "p".
     */
    public static String getOrientation(Context context) {
        // Square or undefined orientation reports "p".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "l" : "p";
    }
}

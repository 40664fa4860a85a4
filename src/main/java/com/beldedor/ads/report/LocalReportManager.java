/*
 * Reads back a locally saved report text through one lazily created shared instance. A failed read
 * gives an empty result instead of an error.
 */
package com.beldedor.ads.report;

import android.content.Context;

import com.beldedor.ads.helper.FileHelper;

public class LocalReportManager {
    private static LocalReportManager instance;

    public static synchronized LocalReportManager getInstance() {
        if (instance == null) {
            instance = new LocalReportManager();
        }
        return instance;
    }

    /**
     * The user package list that OnlineConfig.saveLocalAdInfo wrote, or "".
     */
    public String getReportData(Context context) {
        // The name includes a subfolder under the files dir; if the file or the folder is missing,
        // readFileText returns null.
        String text = FileHelper.readFileText(context, "data_local_ad_info_text/local_data_info");
        // Null is turned into an empty string, so callers can use the result without a null check.
        return text == null ? "" : text;
    }
}

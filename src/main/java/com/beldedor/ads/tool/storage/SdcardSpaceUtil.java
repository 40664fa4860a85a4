package com.beldedor.ads.tool.storage;

import android.content.Context;

import java.io.File;

/**
 * Free space of a removable sdcard (the app's last external files dir, when there is more than
 * one), read by refresh().
 */
public class SdcardSpaceUtil {
    private static long sdcardSpace;

    public static void refresh(Context context) {
        String path = getSdcardPath(context);
        // The space is 0 when there is no card or it can't be read.
        sdcardSpace = path == null ? 0 : StorageSpaceUtil.getUsableSpace(new File(path));
    }

    public static String getSdcardPath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        // With one external files dir or none there is no removable card, so the path is null.
        File dir = dirs != null && dirs.length > 1 ? dirs[dirs.length - 1] : null;
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static long getSdcardSpace() {
        return sdcardSpace;
    }
}

/*
 * Caches free-space figures for internal and external storage in static fields that refresh()
 * fills. The getters return whatever the last refresh stored, so before the first call they give
 * null paths and 0 bytes. getUsableSpace is also used directly by SdcardSpaceUtil.
 */
package com.beldedor.ads.tool.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free space of the device's internal (data) and external storage, read by refresh().
 */
public class StorageSpaceUtil {
    private static String innerPath;
    private static long innerSpace;
    private static String externalPath;
    private static long externalSpace;

    public static void refresh() {
        File inner = Environment.getDataDirectory();
        innerPath = inner.getAbsolutePath();
        innerSpace = getUsableSpace(inner);
        File external = Environment.getExternalStorageDirectory();
        externalPath = external == null ? null : external.getAbsolutePath();
        // A null external directory records 0 bytes instead of failing.
        externalSpace = external == null ? 0 : getUsableSpace(external);
    }

    /**
     * Bytes free for the app under dir; 0 when it can't be read.
     */
    public static long getUsableSpace(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // The cast to long comes before the multiply so large volumes don't overflow int. For
            // example, 3,000,000 blocks of 4096 bytes gives 12,288,000,000.
            return (long) stat.getAvailableBlocks() * stat.getBlockSize();
        } catch (Throwable e) {
            // Any error, such as a path StatFs cannot read, counts as no free space.
            return 0;
        }
    }

    public static long getTotalSpace(File dir) {
        return dir.getTotalSpace();
    }

    public static String getInnerPath() {
        return innerPath;
    }

    public static long getInnerSpace() {
        return innerSpace;
    }

    public static String getExternalPath() {
        return externalPath;
    }

    public static long getExternalSpace() {
        return externalSpace;
    }
}

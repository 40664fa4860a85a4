/*
 * Downloads the resource on the shared work thread, so download returns at once and the files only
 * appear later. fetch reads the URL, size and md5 from AdTimingConfig when it runs, so those
 * values must already be set by then. getFile can run on any thread and only checks that the file
 * exists. Any failure is only logged, and files from an earlier unpack stay where they are.
 */
package com.beldedor.ads.resource;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.helper.FileHelper;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the config's inner_ads_resource zip, checks its size and md5 and unpacks it into the
 * app's files dir (inner_ads), where the inner creatives' image files are read by name.
 */
public class ResourceDownloader {
    /**
     * Folder under the app's files dir; fetch and getFile must use the same name.
     */
    private static final String DIR = "inner_ads";
    private static ResourceDownloader instance;

    public static synchronized ResourceDownloader getInstance() {
        if (instance == null) {
            instance = new ResourceDownloader();
        }
        return instance;
    }

    public void download() {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    /**
     * A file of the unpacked resource (a creative's img_h, img_v, button or icon), or null.
     */
    public File getFile(String name) {
        // Works whether or not an unpack has happened. Null also covers a download that is still
        // running or that failed.
        File file = new File(new File(BeldedorAdsSdk.getContext().getFilesDir(), DIR), name);
        return file.exists() ? file : null;
    }

    private void fetch() {
        Context context = BeldedorAdsSdk.getContext();
        AdTimingConfig config = AdTimingConfig.getInstance();
        String md5 = config.getInnerAdsResourceMd5();
        try {
            // A blocking GET that reads the whole zip into memory; an answer other than 200 throws
            // into the catch below.
            byte[] zip = RankRequester.fetch(config.getInnerAdsResource());
            long size = config.getInnerAdsResourceSize();
            // A size of 0 or less skips the size check, and an empty md5 skips the digest check.
            // The digest is compared without regard to case, so upper-case hex from the config
            // still matches.
            if ((size > 0 && zip.length != size) || (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5(zip)))) {
                AdsLogger.warn("inner ads resource: size or md5 differs, dropped");
                return;
            }
            File dir = new File(context.getFilesDir(), DIR);
            // The result is ignored: if the folder can't be made, the first write throws and lands
            // in the catch.
            dir.mkdirs();
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.isDirectory()) {
                    // Only the last part of the entry's path is kept, so nested entries land flat
                    // in inner_ads and a later entry with the same name overwrites an earlier one.
                    // readBytes stops at the end of the current entry.
                    FileHelper.writeBytes(new File(dir, new File(entry.getName()).getName()), FileHelper.readBytes(in));
                }
            }
            in.close();
        } catch (Exception e) {
            AdsLogger.logException("inner ads resource", e);
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Writes two lower-case hex digits per byte, so the 16-byte digest becomes 32
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}

package com.beldedor.ads.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files under the app's files dir, such as the online_config cache.
 */
public class FileHelper {

    /**
     * The text of the named file, or null when it can't be read.
     */
    public static String readFileText(Context context, String name) {
        // Any IOException, a missing file included, ends in null rather than reaching the caller.
        try {
            InputStream in = new FileInputStream(new File(context.getFilesDir(), name));
            try {
                return new String(readBytes(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeFileText(Context context, String name, String text) throws IOException {
        // The name may hold a subdirectory, which must already exist; the file is truncated and
        // rewritten.
        writeBytes(new File(context.getFilesDir(), name), text.getBytes("UTF-8"));
    }

    public static void writeBytes(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read answers -1 at the end; 0 comes only from an empty buffer, which the fixed 8 KB
        // buffer never is.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

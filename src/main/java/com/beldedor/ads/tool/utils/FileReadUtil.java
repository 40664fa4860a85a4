package com.beldedor.ads.tool.utils;

import com.beldedor.ads.helper.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileReadUtil {

    /**
     * Writes the strings one after another (each carries its own line end) as the file's text.
     */
    public static void saveListStringAsText(List<String> lines, File file) throws IOException {
        StringBuilder text = new StringBuilder();
        // No separator is added, so strings without their own line end run together. An empty list
        // gives zero bytes to write.
        for (String line : lines) {
            text.append(line);
        }
        FileHelper.writeBytes(file, text.toString().getBytes("UTF-8"));
    }
}

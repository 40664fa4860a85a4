package com.beldedor.ads;

import com.beldedor.testing.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * What the ads tests share.
 */
final class AdsTestSupport {

    /** Serves the project's ads config with each pair (text, replacement) replaced. */
    static void serveConfig(String... pairs) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/ads_config.json")), StandardCharsets.UTF_8);
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        File file = File.createTempFile("ads_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        TestSupport.server.adsConfig = file;
    }
}

package com.beldedor.ads;

import com.beldedor.ads.helper.FileHelper;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What the ads tests share: the stand-in server around each test, and configs to serve or cache.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdsTestBase {

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server, so requests and failures do not carry over between tests.
        TestSupport.startServer();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** Serves the project's ads config with each pair (text, replacement) replaced. */
    protected static void serveConfig(String... pairs) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/ads_config.json")), StandardCharsets.UTF_8);
        // Pairs must come in twos. They apply in order, each to the text the previous one left.
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        // A temp file, so the project's config file stays untouched.
        File file = File.createTempFile("ads_config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        TestSupport.server.adsConfig = file;
    }

    /** Caches, as an earlier start would have, the server's reply for the config with these replacements. */
    static void cacheConfig(String... pairs) throws Exception {
        serveConfig(pairs);
        // Fetched through RankRequester, so the cache holds exactly what the app itself would have
        // saved.
        FileHelper.writeFileText(TestSupport.context(), "online_config",
                new String(RankRequester.fetch(StubServer.ADDRESS + "/ads/config"), StandardCharsets.UTF_8));
        // Back to the default config and an empty request log, so the test sees only its own
        // requests.
        TestSupport.server.adsConfig = new StubServer().adsConfig;
        TestSupport.server.requests.clear();
    }
}

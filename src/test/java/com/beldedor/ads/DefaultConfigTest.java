package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.setNetwork;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beldedor.ads.manager.config.OnlineConfig;

import org.junit.Test;

/**
 * Without cache and with the server failing, the default config is parsed and the
 * fetch retried with growing delays; offline, the fetch waits for the network.
 */
public class DefaultConfigTest extends AdsTestBase {

    @Test
    public void parsesDefaultAndRetries() throws Exception {
        server.failing.add("/ads/config");
        BeldedorAdsSdk.init(context());
        final OnlineConfig config = OnlineConfig.getInstance();
        waitUntil(() -> config.getInterstitialConfig("INTERSTITIAL_local_default") != null);
        // The default config is in use while the server keeps failing.
        assertTrue(OnlineConfig.usingDefaultConfig);
        assertEquals("default-admob-unit",
                config.getInterstitialConfig("INTERSTITIAL_local_default").getAffInfos().get(0).adUnitId);
        assertEquals(1, server.requests("/ads/config").size());

        // Retry delays double. The second fetch comes 1 s after the first, the third 2 s after
        // that.
        advance(1000);
        waitUntil(() -> server.requests("/ads/config").size() == 2);
        advance(1000);
        // The sleep gives a wrongly early fetch time to show up before the count is checked.
        Thread.sleep(300);
        assertEquals(2, server.requests("/ads/config").size());
        advance(1000);
        waitUntil(() -> server.requests("/ads/config").size() == 3);

        // offline when the next retry is due: it waits, and runs when the network comes back
        setNetwork(false, false);
        // 4 s is when the next, doubled retry becomes due.
        advance(4000);
        Thread.sleep(300);
        assertEquals(3, server.requests("/ads/config").size());
        // The server answers now, so the fetch after reconnecting replaces the default config.
        server.failing.clear();
        setNetwork(true, true);
        waitUntil(() -> config.getInterstitialConfig("INTERSTITIAL_main") != null);
        assertFalse(OnlineConfig.usingDefaultConfig);
    }
}

package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.StrategyFactory;
import com.beldedor.ads.tool.PrefsStore;

import org.junit.Test;

/**
 * A cached config is parsed at once and its ads preloaded, even with dex loading off; then a new
 * version on the server is fetched.
 */
public class CachedConfigTest extends AdsTestBase {

    @Test
    public void parsesCacheThenFetchesNewVersion() throws Exception {
        // the cache: an earlier reply, version 0 with the placement "cached"
        cacheConfig("\"ver\": \"1\"", "\"ver\": \"0\"", "\"main\"", "\"cached\"");
        // The version check fails at first, so only the cache can supply the placements.
        server.failing.add("/ads/version");
        // Dex loading is turned off, to show the cached config still gets parsed and preloaded.
        PrefsStore.putBoolean(context(), "can_load_dex_opt", false);

        BeldedorAdsSdk.init(context());
        final OnlineConfig config = OnlineConfig.getInstance();
        waitUntil(() -> config.getInterstitialConfig("INTERSTITIAL_cached") != null
                && server.requests("/ads/version").size() == 1);
        // The cache was used: no config request has been made yet.
        assertEquals(0, server.requests("/ads/config").size());
        assertNotNull(StrategyFactory.strategies.get("INTERSTITIAL_cached"));

        // the failed version check is retried after a second: version 1 is new, so the config is fetched
        server.failing.clear();
        advance(1000);
        waitUntil(() -> config.getInterstitialConfig("INTERSTITIAL_main") != null);
        // Exactly one fetch, after the retried version check reported version 1.
        assertEquals(1, server.requests("/ads/config").size());
        // The fetched config replaces the cached one completely, so the cached placement is gone.
        assertNull(config.getInterstitialConfig("INTERSTITIAL_cached"));
    }
}

/*
 * Runs a full first start against the stub server, with the standalone provider hidden and no
 * cache. Init must fetch and parse the ads config and cache the exact server reply. It must then
 * register a user with the embedded analytics and send its tracking event. Waits poll conditions
 * rather than sleeping for a fixed time, and advance lets scheduled work come due.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.beldedor.ads.helper.FileHelper;
import com.beldedor.ads.manager.config.BootConfigItem;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;

import org.json.JSONObject;
import org.junit.Test;

/** A start without cache fetches, parses and caches the config and starts the analytics. */
public class AdsStartTest extends AdsTestBase {

    @Test
    public void fetchesParsesCachesAndStartsAnalytics() throws Exception {
        // the app declares no standalone analytics: analysis_init starts the embedded one
        TestSupport.hideStandaloneProvider();
        TestSupport.setNetwork(true, true);
        BeldedorAdsSdk.init(context());
        final OnlineConfig config = OnlineConfig.getInstance();
        // Init works asynchronously, so the test blocks until OnlineConfig reports preloaded.
        waitUntil(() -> config.preloaded);

        BootConfigItem main = config.getInterstitialConfig("INTERSTITIAL_main");
        // Placement names carry their type prefix, and the test relies on each placement keeping
        // its ad sources in config order.
        assertEquals("demo-admob-unit", main.getAffInfos().get(0).adUnitId);
        assertEquals("facebook", main.getAffInfos().get(1).affName);
        assertEquals("ironsource", config.getVideoConfig("REWARDVIDEO_rewarded_video").getAffInfos().get(1).affName);
        assertEquals("exit_inner_single", config.getExitConfig("EXIT_exit_ads").getAffInfos().get(0).affName);
        assertNotNull(config.getBannerConfig("BANNER_banner_main"));
        // False shows the served config was used, not the built-in default.
        assertFalse(OnlineConfig.usingDefaultConfig);
        // The cache must equal the bytes the server returns, fetched again here, so what is stored
        // is the raw reply rather than a rebuilt form of the parse.
        assertEquals(new String(RankRequester.fetch(StubServer.ADDRESS + "/ads/config"), "UTF-8"),
                FileHelper.readFileText(context(), "online_config"));
        TestSupport.advance(200);
        // A userid request reaching the server shows the embedded analytics started.
        waitUntil(() -> !server.requests("/channel/userid").isEmpty());
        // its tracking events go to the embedded analytics, with the config's values
        TestSupport.advance(5000);
        // Events go out on a later send pass, so the clock is moved before waiting. The event's
        // value is JSON whose __config_ver must match the served version 1.
        waitUntil(() -> !server.events("_NEW_CFG_DLDOK").isEmpty());
        assertEquals("1", new JSONObject(server.events("_NEW_CFG_DLDOK").get(0).value).getString("__config_ver"));
    }
}

/*
 * Checks two online-config flags end to end. With disable_auto_load set, init delivers the config
 * but builds no strategies until reloadAds is called. With disable_load_dex_opt set, the aff
 * listener hears a null names list and canLoadDexOpt reports false. The listener is registered
 * before init so that the first delivery is caught.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.idle;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.StrategyFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** disable_auto_load holds the preload until the app asks; disable_load_dex_opt withholds the aff names. */
public class LoadFlagsTest extends AdsTestBase {

    @Test
    public void flagsHoldPreloadAndAffNames() throws Exception {
        // The second argument repeats the ttl entry and adds both flags, each set to 1.
        serveConfig("\"ttl\": 300,", "\"ttl\": 300, \"disable_auto_load\": 1, \"disable_load_dex_opt\": 1,");
        final OnlineConfig config = OnlineConfig.getInstance();
        final List<Object> affNames = new CopyOnWriteArrayList<>();
        // String.valueOf turns a null names list into the text "null", which the assertion below
        // looks for.
        config.setAffListener((names, index) -> affNames.add(String.valueOf(names)));
        BeldedorAdsSdk.init(context());
        waitUntil(() -> affNames.size() == 1);
        assertTrue(affNames.contains("null"));
        assertFalse(config.canLoadDexOpt());
        // The flag is checked after idle so that a held preload is not confused with one that is
        // still queued.
        idle();
        assertFalse(config.preloaded);
        assertTrue(StrategyFactory.strategies.isEmpty());

        // reloadAds starts the held preload: the main placement then gets a strategy, but
        // local_default does not.
        config.reloadAds();
        waitUntil(() -> config.preloaded);
        assertNotNull(StrategyFactory.strategies.get("INTERSTITIAL_main"));
        assertNull(StrategyFactory.strategies.get("INTERSTITIAL_local_default"));
    }
}

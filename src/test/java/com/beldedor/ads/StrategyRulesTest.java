/*
 * Serves three extra interstitial placements and checks the rule each one shows. In backup,
 * init_number 1 falls back from dap to admob. In short, the admob ad is dropped after an aff_ttl
 * of one second. In wifi, ads load only once the network is wifi. The main placement, from the
 * base config, checks peek order. ready lists the type names of a placement's ready ads and is
 * polled through advanceUntil as loads finish.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.StrategyFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The strategy's rules: backups of init_number, ttl, peek order, only_wifi. */
public class StrategyRulesTest extends AdsTestBase {
    /**
     * Deliberately left open: callers append more fields or the closing brace, as short does with
     * aff_ttl.
     */
    private static final String ADMOB = "{\"aff_name\": \"admob\", \"ad_unit_id\": \"u\"";
    private static final String FACEBOOK = "{\"aff_name\": \"facebook\", \"aff_key\": \"k\"}";

    /**
     * Looks the strategy up by its placement's config, so it works only once the online config
     * holds that placement.
     */
    private static RequestStrategy strategy(String placement) {
        return StrategyFactory.getStrategy(OnlineConfig.getInstance().getInterstitialConfig("INTERSTITIAL_" + placement));
    }

    private static List<String> ready(String placement) {
        List<String> types = new ArrayList<>();
        // Order follows the map's values; the assertions compare it as a list string such as
        // "[admob]".
        for (BaseAdAdapter ad : strategy(placement).getReadyAds().values()) {
            types.add(ad.getType());
        }
        return types;
    }

    @Test
    public void strategyRules() throws Exception {
        serveConfig("\"interstitial\": {", "\"interstitial\": {"
                + "\"backup\": {\"init_number\": 1, \"affs\": [{\"aff_name\": \"dap\"}, " + ADMOB + "}]},"
                + "\"short\": {\"init_number\": 1, \"affs\": [" + ADMOB + ", \"aff_ttl\": 1}, " + FACEBOOK + "]},"
                + "\"wifi\": {\"only_wifi\": 1, \"affs\": [" + ADMOB + "}]},");
        // Starts connected but not on wifi, so the wifi placement must stay empty until the second
        // setNetwork call.
        setNetwork(true, false);
        // A real Activity is built because peek is handed one.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeldedorAdsSdk.init(activity);
        advanceUntil(() -> OnlineConfig.getInstance().getInterstitialConfig("INTERSTITIAL_short") != null
                && !ready("short").isEmpty());
        // init_number 1: the backup waits while the primary loads
        assertEquals("[admob]", ready("short").toString());
        // past its ttl (1 s) the ad is dropped
        Thread.sleep(1100);
        // Once the only ready ad is past its ttl, peek gives null and the ad is also gone from the
        // ready map.
        assertNull(strategy("short").peek(activity, false, null, false));
        assertTrue(ready("short").isEmpty());

        advanceUntil(() -> ready("main").size() == 2 && !ready("backup").isEmpty());
        // the primary (dap, no id) failed: the backup loaded
        assertEquals("[admob]", ready("backup").toString());
        // the tagged network first, else the config's order
        RequestStrategy main = strategy("main");
        // The third argument is the tagged network. facebook is ready, so it wins. vk is not, so
        // config order gives admob, the same as with no tag.
        assertEquals("facebook", main.peek(activity, false, "facebook", false).getType());
        assertEquals("admob", main.peek(activity, false, "vk", false).getType());
        assertEquals("admob", main.peek(activity, false, null, false).getType());
        // only_wifi: nothing loads on a mobile network, until wifi comes
        assertTrue(ready("wifi").isEmpty());
        setNetwork(true, true);
        advanceUntil(() -> ready("wifi").size() == 1);
    }
}

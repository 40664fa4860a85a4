/*
 * Checks that the config's ttl of 300 s schedules the version request: there is no request at 299
 * s and exactly one at 300 s. The aff listener hears once at init and again after the check with
 * the same names, and the config itself is fetched only once.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.beldedor.ads.manager.config.OnlineConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** The config's ttl schedules the version check; an unchanged version hands on the last parse's aff names. */
public class VersionCheckTest extends AdsTestBase {

    @Test
    public void checksVersionAfterTtl() throws Exception {
        final List<List<String>> affNames = new CopyOnWriteArrayList<>();
        OnlineConfig.getInstance().setAffListener((names, index) -> affNames.add(names));
        BeldedorAdsSdk.init(context());
        waitUntil(() -> affNames.size() == 1);
        // The list is compared with equals, so the order of the names matters.
        List<String> expected = Arrays.asList("inner", "admob", "facebook", "exit_inner_single", "mobvista", "ironsource");
        assertEquals(expected, affNames.get(0));

        // ttl 300 s
        advance(299_000);
        // Gives a request that fired early time to arrive before the zero count is checked.
        Thread.sleep(300);
        assertEquals(0, server.requests("/ads/version").size());
        advance(1000);
        waitUntil(() -> affNames.size() == 2);
        assertEquals(1, server.requests("/ads/version").size());
        assertEquals(expected, affNames.get(1));
        // An unchanged version must not fetch the config again.
        assertEquals(1, server.requests("/ads/config").size());
    }
}

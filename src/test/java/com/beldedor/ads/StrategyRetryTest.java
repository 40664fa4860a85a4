/*
 * Drives one interstitial strategy with a factory whose adapters fail every load, and counts the
 * loads against a clock moved by hand. Auto load is off, so only the explicit strategy.load call
 * starts requests, and the factory has to be set before that call. Each wait is checked one
 * millisecond short, where the count must not change, and then at its end, where the count must
 * rise by two.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.StrategyFactory;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** retry_times {"times": 4, "limit": [2, 5]}: a failing aff is retried after 2, 5, 5 and 5 s, then no more. */
public class StrategyRetryTest extends AdsTestBase {

    @Test
    public void retriesAsConfigured() throws Exception {
        serveConfig("\"ttl\": 300,", "\"ttl\": 300, \"disable_auto_load\": 1,");
        BeldedorAdsSdk.init(context());
        final OnlineConfig config = OnlineConfig.getInstance();
        waitUntil(() -> config.getInterstitialConfig("INTERSTITIAL_main") != null);
        final AtomicInteger loads = new AtomicInteger();
        RequestStrategy strategy = StrategyFactory.getStrategy(config.getInterstitialConfig("INTERSTITIAL_main"));
        strategy.setFactory(new AdAdapterFactory() {
            @Override
            public BaseAdAdapter createAdapter(Context context, final String name) {
                return new BaseAdAdapter() {
                    // Always invalid, so no adapter ever counts as a ready ad.
                    public boolean isValid() { return false; }
                    // Counts each load and fails it at once with code 0, so every round of the
                    // strategy ends in failure.
                    public void load(LoadCallback callback) { loads.incrementAndGet(); callback.onError(0); }
                    public void show() { }
                    public String getType() { return name; }
                    public void recycleForPreload() { }
                    public void restoreForPreload() { }
                };
            }
        });
        strategy.load(context());
        waitUntil(() -> loads.get() == 2);
        // With these waits the count runs 2, 4, 6, 8, 10: two loads per round over five rounds,
        // the first round plus four retries.
        long[] waits = {2000, 5000, 5000, 5000};
        for (int i = 0; i < waits.length; i++) {
            advance(waits[i] - 1);
            // The sleep gives a retry that fired early time to run, so the equality below would
            // catch it.
            Thread.sleep(200);
            assertEquals(2 + 2 * i, loads.get());
            advance(1);
            // n is final so that the lambda can capture it; for example, i = 1 expects 6 loads.
            final int n = 4 + 2 * i;
            waitUntil(() -> loads.get() == n);
        }
        // A full extra minute brings no fifth retry, so the count stays at 10.
        advance(60_000);
        Thread.sleep(300);
        assertEquals(10, loads.get());
    }
}

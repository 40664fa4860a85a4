/*
 * Gives exit-ad tests one app-like path: init the SDK, wait until the EXIT_exit_ads strategy has a
 * ready ad, peek it, attach a recording exit callback and show it. The intent that show starts is
 * kept for start, which builds the single exit activity from it. calls collects method names from
 * every proxy record makes, so one list shows callbacks of all kinds in order.
 */
package com.beldedor.ads.adapter.exit;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.context;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldedor.ads.AdsTestBase;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.exit.inner.InnerExitAdCallback;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleAdCache;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdActivity;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdapter;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.strategy.StrategyFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** As an app: start the SDK, take the preloaded exit ad from its strategy, show it. */
abstract class ExitAdTestBase extends AdsTestBase {
    /**
     * Shared by every proxy from record; tests compare the whole list.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Set by showExitAd and null until that runs.
     */
    Intent intent;

    /** The shown ad's cache entry; intent: the activity it starts. */
    InnerSingleAdCache showExitAd() throws Exception {
        BeldedorAdsSdk.init(context());
        OnlineConfig config = OnlineConfig.getInstance();
        // Waits on both the config and a ready ad, since a peek right after init may find none.
        advanceUntil(() -> config.getExitConfig("EXIT_exit_ads") != null
                && !StrategyFactory.getStrategy(config.getExitConfig("EXIT_exit_ads")).getReadyAds().isEmpty());
        InnerSingleExitAdapter ad = (InnerSingleExitAdapter) StrategyFactory
                .getStrategy(config.getExitConfig("EXIT_exit_ads")).peek(context(), true);
        ad.setExitCallback(record(InnerExitAdCallback.class));
        ad.show();
        // The activity is started from the application context, so its intent is read from the
        // application's shadow.
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The intent's name extra is the key of the cache entry the activity will show.
        return InnerSingleAdCache.get(intent.getStringExtra("name"));
    }

    /** A callback recording the names of its calls. */
    <T> T record(Class<T> type) {
        // Every method of the proxy records its name and returns null, which suits callback
        // interfaces with void methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            calls.add(m.getName());
            return null;
        }));
    }

    static ActivityController<InnerSingleExitAdActivity> start(Intent intent) {
        // setup runs create, start and resume, so the views are ready to be clicked.
        return Robolectric.buildActivity(InnerSingleExitAdActivity.class, intent).setup();
    }
}

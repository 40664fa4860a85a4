/*
 * Tests the BeldedorInterstitialAd wrapper for an unknown placement and for "main". It covers the
 * load callbacks, the per-network load events the stub server receives, and the display, click and
 * close callbacks through a Heard listener. The shared callback appends each outcome to heard,
 * which the test polls while the SDK's threads write to it. Show starts InnerInterstitialActivity,
 * which the test builds from the started intent and clicks through.
 */
package com.beldedor.ads.wrapper.interstitial;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beldedor.ads.AdsTestBase;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.R;
import com.beldedor.ads.adapter.Heard;
import com.beldedor.ads.adapter.interstitial.network.InnerInterstitialActivity;
import com.beldedor.ads.manager.config.OnlineConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The app loads a placement's interstitial through the wrapper, then shows it. */
public class InterstitialTest extends AdsTestBase {
    /**
     * A copy-on-write list, so appends from callback threads and the test's reads need no locking.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records each outcome as "ok <id>" or "failed <id>", in order of arrival.
     */
    private final BeldedorInterstitialLoadCallback callback = new BeldedorInterstitialLoadCallback() {
        public void onLoadSuccessed(String placeId) {
            heard.add("ok " + placeId);
        }

        public void onLoadFailed(String placeId) {
            heard.add("failed " + placeId);
        }
    };

    @Test
    public void loadsThenShows() throws Exception {
        // main: the inner network, and dap without its placement id (fails)
        serveConfig("\"ttl\": 300,", "\"ttl\": 300, \"disable_auto_load\": 1,",
                "{\"aff_name\": \"admob\", \"ad_unit_id\": \"demo-admob-unit\"},", "{\"aff_name\": \"inner\"},",
                "\"aff_key\": \"demo-facebook-key\"", "\"aff_name\": \"dap\"");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeldedorAdsSdk.init(activity);
        // Created before the config exists; only load below starts loading.
        BeldedorInterstitialAd ad = new BeldedorInterstitialAd(activity, "main");
        advanceUntil(() -> OnlineConfig.getInstance().getInterstitialConfig("INTERSTITIAL_main") != null);
        // The unknown placement fails first, which is why heard.get(0) is "failed none".
        new BeldedorInterstitialAd(activity, "none").load(callback);
        ad.load(callback);
        advanceUntil(() -> heard.contains("ok main"));
        assertEquals("failed none", heard.get(0));
        // Both outcomes for main are reported as server events. The first of each is then matched
        // to a network name.
        advanceUntil(() -> !server.events("_NEW_IL_LOADOK").isEmpty() && !server.events("_NEW_IL_LOADNOK").isEmpty());
        // Some load event names dap, so dap was tried even though it fails.
        assertTrue(server.events("_NEW_IL_LOAD").stream().anyMatch(e -> e.value.contains("dap")));
        assertTrue(server.events("_NEW_IL_LOADOK").get(0).value.contains("inner"));
        assertTrue(server.events("_NEW_IL_LOADNOK").get(0).value.contains("dap"));

        assertTrue(ad.isReady());
        Heard listener = new Heard();
        ad.setBeldedorInterstitialAdListener(listener);
        ad.show();
        // Showing uses up the loaded ad.
        assertFalse(ad.isReady());
        // The started intent is replayed into a real activity instance that the test controls.
        ActivityController<InnerInterstitialActivity> shown = Robolectric
                .buildActivity(InnerInterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        shown.get().findViewById(R.id.ad_inner_interstitial_image).performClick();
        shown.get().findViewById(R.id.ad_inner_interstitial_close).performClick();
        shown.destroy();
        // Heard joins its recorded callbacks with spaces.
        assertEquals("displayed clicked closed", listener.toString());
    }
}

/*
 * Drives the rewarded-video path on Robolectric, from a served config through SDK init with an
 * Activity to ads shown and spent. The test polls the strategy built from the rewarded video
 * config until three adapters are ready. showEach then shows every ready adapter with a recording
 * listener and checks the callbacks that each network type yields. After the first Activity is
 * destroyed, peek hands the same strategy a freshly set-up Activity, and the three networks must
 * become ready and pass the same checks again.
 */
package com.beldedor.ads.adapter.video.reward;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.beldedor.ads.AdsTestBase;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.Heard;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.config.VideoConfigItem;
import com.beldedor.ads.manager.strategy.RequestStrategy;
import com.beldedor.ads.manager.strategy.StrategyFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The SDK started with an Activity preloads each rewarded video network; the app shows them,
 * and once that Activity is destroyed, the next one takes them again.
 */
public class RewardVideoTest extends AdsTestBase {

    @Test
    public void preloadsEachNetworkAndShows() throws Exception {
        // The fragments go into the served config. showEach expects exactly the mobvista,
        // ironsource and maio types to become ready from it.
        serveConfig("\"demo-ironsource-key\"}", "\"demo-ironsource-key\"}, {\"aff_name\": \"maio\", \"media_id\": \"m\"}");
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        BeldedorAdsSdk.init(first.get());
        // A one-element array lets the lambda below, which may only capture effectively final
        // locals, hand the strategy it built back to the test.
        RequestStrategy[] strategy = new RequestStrategy[1];
        // The config arrives asynchronously. Each poll advances the clock a second and rebuilds
        // the strategy from the current config, which is null until loaded, and stops once three
        // adapters are ready.
        advanceUntil(() -> {
            VideoConfigItem config = OnlineConfig.getInstance().getVideoConfig("REWARDVIDEO_rewarded_video");
            strategy[0] = config == null ? null : StrategyFactory.getStrategy(config);
            return strategy[0] != null && strategy[0].getReadyAds().size() == 3;
        });
        showEach(strategy[0]);

        // With the init Activity gone, peek passes a new set-up Activity, and the test expects all
        // three networks to load again through it.
        first.destroy();
        strategy[0].peek(Robolectric.buildActivity(Activity.class).setup().get(), true);
        advanceUntil(() -> strategy[0].getReadyAds().size() == 3);
        showEach(strategy[0]);
    }

    /**
     * Shows each ready adapter once. It asserts the sequence that Heard recorded for that network
     * type and that the ad is no longer valid afterwards.
     */
    private static void showEach(RequestStrategy strategy) {
        Map<String, String> heardBy = new HashMap<>();
        heardBy.put("mobvista", "opened clicked rewarded closed");
        heardBy.put("ironsource", "opened rewarded closed");
        heardBy.put("maio", "opened rewarded closed");
        // The loop runs over a copy, not the strategy's own map, while shows take place.
        Map<String, BaseAdAdapter> ready = new HashMap<>(strategy.getReadyAds());
        // Set equality: each of the three types must be present. Two ready adapters of one type
        // would collapse into one entry and still pass.
        assertEquals(heardBy.keySet(), ready.values().stream().map(BaseAdAdapter::getType).collect(Collectors.toSet()));
        for (BaseAdAdapter each : ready.values()) {
            final RewardVideoAdapter ad = (RewardVideoAdapter) each;
            // For Mobvista only, the listener fires the adapter's click callback right after open,
            // so its expected sequence has "clicked" between "opened" and "rewarded".
            Heard heard = new Heard() {
                @Override
                public void onRewardedVideoAdOpened() {
                    super.onRewardedVideoAdOpened();
                    if (ad instanceof MobvistaRewardVideoAdapter) {
                        // the user taps the playing video, as Mobvista reports it
                        ((MobvistaRewardVideoAdapter) ad).listener.onVideoAdClicked("demo-mobvista-unit");
                    }
                }
            };
            ad.setRewardListener(heard);
            ad.show();
            // Runs the main-thread work that show posted, so the listener has its callbacks before
            // the assertion.
            idle();
            assertEquals(ad.getType(), heardBy.get(ad.getType()), heard.toString());
            // A shown ad is spent; this is why the second round needs the strategy to load again.
            assertFalse(ad.isValid());
        }
    }
}

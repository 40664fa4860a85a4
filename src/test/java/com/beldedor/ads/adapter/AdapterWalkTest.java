/*
 * Creates each named network adapter through AdAdapterFactory.forType, gives it an aff with every
 * id set, then loads and shows it and checks the events a Heard records. Each interstitial and
 * rewarded network runs two rounds, the second in a new Activity built after the first is
 * destroyed. setUp stores the Activity as the SDK context before any adapter is made, and
 * nextActivity keeps first and activity pointing at the current one. The inner interstitial is
 * followed into the Activity it starts, through a click and a close.
 */
package com.beldedor.ads.adapter;

import static com.beldedor.testing.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beldedor.ads.R;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.interstitial.network.InnerInterstitialActivity;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapter;
import com.beldedor.ads.manager.global.AdTimingConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every network adapter, created by its factory as a strategy creates it, loads and shows; again in the next
 * Activity once the first is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterWalkTest {
    /**
     * Controller of the current Activity, kept so that nextActivity can destroy it.
     */
    private ActivityController<Activity> first;
    private Activity activity;

    @Before
    public void setUp() {
        first = Robolectric.buildActivity(Activity.class).setup();
        activity = first.get();
        Heard.Sdk.use(activity);
    }

    private void nextActivity() {
        first.destroy();
        first = Robolectric.buildActivity(Activity.class).setup();
        activity = first.get();
    }

    /**
     * Creates, configures and loads one adapter, then asserts that it is valid; the network name
     * is each assertion's message, so a failure names its network.
     */
    private BaseAdAdapter loaded(AdType type, String name, Heard heard) {
        BaseAdAdapter adapter = AdAdapterFactory.forType(type).createAdapter(activity, name);
        assertNotNull(name, adapter);
        // Id "7" fills every id field, and spotId becomes 7 through Heard.aff.
        adapter.setAffInfo(Heard.aff(type, "7"));
        adapter.load(heard);
        // idle runs the load's queued work so that the checks below see its result.
        idle();
        // The name serves as both message and expected value: getType must return the name the
        // factory was given.
        assertEquals(name, name, adapter.getType());
        assertTrue(name, adapter.isValid());
        return adapter;
    }

    @Test
    public void everyInterstitialNetworkLoadsAndShows() {
        for (String name : new String[]{"admob", "admob_r", "applovin", "batmobi", "dap", "facebook", "fbn",
                "gdt", "inmobi", "ironsource", "ironsource_r", "mobvista", "nend", "playableads",
                "playableads_inner", "unity", "vk", "vungle", "youappi", "youappi_r"}) {
            for (int round = 0; round < 2; round++) {
                Heard heard = new Heard();
                InterstitialAdapter adapter = (InterstitialAdapter) loaded(AdType.INTERSTITIAL, name, heard);
                adapter.setListener(heard);
                adapter.show();
                idle();
                // The exact order is required: one load, then a display and a close from show.
                assertEquals(name, "loaded displayed closed", heard.toString());
                // A shown ad is spent and must no longer report valid.
                assertFalse(name, adapter.isValid());
                // The next round runs in a fresh Activity after this one is destroyed.
                nextActivity();
            }
        }
    }

    @Test
    public void aSecondBatmobiAdLoadsWhileTheFirstIsHeld() {
        // The first adapter stays valid and unshown while a second one loads, and both must reach
        // valid.
        loaded(AdType.INTERSTITIAL, "batmobi", new Heard());
        loaded(AdType.INTERSTITIAL, "batmobi", new Heard());
    }

    @Test
    public void everyRewardedVideoNetworkLoadsAndShows() {
        // ironsource, maio and mobvista load and show from the SDK's start in RewardVideoTest
        for (String name : new String[]{"dap", "domob", "facebook"}) {
            for (int round = 0; round < 2; round++) {
                Heard heard = new Heard();
                RewardVideoAdapter adapter = (RewardVideoAdapter) loaded(AdType.REWARDVIDEO, name, heard);
                adapter.setRewardListener(heard);
                adapter.show();
                idle();
                assertEquals(name, "loaded opened rewarded closed", heard.toString());
                assertFalse(name, adapter.isValid());
                nextActivity();
            }
        }
    }

    @Test
    public void innerShowsItsCreativeFullScreen() throws Exception {
        // The creative's two image files are copied into files/inner_ads under the names the
        // creative gives.
        File dir = new File(activity.getFilesDir(), "inner_ads");
        dir.mkdirs();
        Files.copy(Paths.get("stubs/server/inner/ad1_v.png"), new File(dir, "ad1_v.png").toPath());
        Files.copy(Paths.get("stubs/server/inner/ad1_h.png"), new File(dir, "ad1_h.png").toPath());
        AdCreative creative = new AdCreative();
        creative.imgV = "ad1_v.png";
        creative.imgH = "ad1_h.png";
        // A single creative with weight 1 is the only one to choose.
        creative.weight = 1;
        creative.marketUrl = "market://details?id=com.example.one";
        AdTimingConfig.getInstance().setInnerAdsList(Collections.singletonList(creative));
        Heard heard = new Heard();
        InterstitialAdapter adapter = (InterstitialAdapter) loaded(AdType.INTERSTITIAL, "inner", heard);
        adapter.setListener(heard);
        adapter.show();
        // isValid goes false on show, before the ad Activity is even built.
        assertFalse(adapter.isValid());
        // show starts InnerInterstitialActivity from the test Activity, and that intent is
        // replayed here to build it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<InnerInterstitialActivity> ad = Robolectric.buildActivity(InnerInterstitialActivity.class, intent).setup();
        ad.get().findViewById(R.id.ad_inner_interstitial_image).performClick();
        // Clicking the image opens the creative's market URL.
        assertEquals(creative.marketUrl, shadowOf(ad.get()).getNextStartedActivity().getDataString());
        ad.get().findViewById(R.id.ad_inner_interstitial_close).performClick();
        assertTrue(ad.get().isFinishing());
        ad.destroy();
        // clicked and closed arrive through the ad Activity, after the adapter's own displayed.
        assertEquals("loaded displayed clicked closed", heard.toString());
    }

    @Test
    public void unknownNetworkGivesNoAdapter() {
        // For both ad types, an unknown name gives null rather than an exception.
        assertEquals(null, AdAdapterFactory.forType(AdType.INTERSTITIAL).createAdapter(activity, "nope"));
        assertEquals(null, AdAdapterFactory.forType(AdType.REWARDVIDEO).createAdapter(activity, "nope"));
    }
}

package com.beldedor.ads.adapter;

import static com.beldedor.testing.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Every network adapter, created by its factory as a strategy creates it, loads and shows. */
@RunWith(RobolectricTestRunner.class)
public class AdapterWalkTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeldedorAdsSdk.init(activity);
    }

    private BaseAdAdapter loaded(AdType type, String name, Heard heard) {
        BaseAdAdapter adapter = AdAdapterFactory.forType(type).createAdapter(activity, name);
        assertNotNull(name, adapter);
        adapter.setAffInfo(Heard.aff(type, "7"));
        adapter.load(heard);
        idle();
        assertEquals(name, name, adapter.getType());
        assertTrue(name, adapter.isValid());
        return adapter;
    }

    @Test
    public void everyInterstitialNetworkLoadsAndShows() {
        for (String name : new String[]{"admob", "admob_r", "applovin", "batmobi", "dap", "facebook", "fbn",
                "gdt", "inmobi", "ironsource", "ironsource_r", "mobvista", "nend", "playableads",
                "playableads_inner", "unity", "vk", "vungle", "youappi", "youappi_r"}) {
            Heard heard = new Heard();
            InterstitialAdapter adapter = (InterstitialAdapter) loaded(AdType.INTERSTITIAL, name, heard);
            adapter.setListener(heard);
            adapter.show();
            idle();
            assertEquals(name, "loaded displayed closed", heard.toString());
            assertFalse(name, adapter.isValid());
        }
    }

    @Test
    public void everyRewardedVideoNetworkLoadsAndShows() {
        String[][] walk = {{"dap", "opened rewarded closed"}, {"domob", "opened closed"},
                {"facebook", "opened closed"}, {"ironsource", "opened closed"},
                {"maio", "opened rewarded closed"}, {"mobvista", "opened closed"}};
        for (String[] network : walk) {
            Heard heard = new Heard();
            RewardVideoAdapter adapter = (RewardVideoAdapter) loaded(AdType.REWARDVIDEO, network[0], heard);
            adapter.setRewardListener(heard);
            adapter.show();
            idle();
            assertEquals(network[0], "loaded " + network[1], heard.toString());
            assertFalse(network[0], adapter.isValid());
        }
    }

    @Test
    public void unknownNetworkOrMissingIdGivesNoAd() {
        assertEquals(null, AdAdapterFactory.forType(AdType.INTERSTITIAL).createAdapter(activity, "nope"));
        assertEquals(null, AdAdapterFactory.forType(AdType.REWARDVIDEO).createAdapter(activity, "nope"));
        Heard heard = new Heard();
        BaseAdAdapter adapter = AdAdapterFactory.forType(AdType.INTERSTITIAL).createAdapter(activity, "dap");
        adapter.setAffInfo(Heard.aff(AdType.INTERSTITIAL, "dap-id"));
        adapter.load(heard);
        idle();
        assertEquals("error", heard.toString());
        assertFalse(adapter.isValid());
    }
}

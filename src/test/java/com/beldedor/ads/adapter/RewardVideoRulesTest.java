/*
 * Checks rules inside single rewarded-video adapters made by RewardVideoAdapterFactory. It covers
 * which networks need an Activity, that an ad already held is reported loaded at once, that
 * ironsource follows IronSource availability, and that maio answers only its own zone and gives no
 * reward for a skipped video. load sets the aff before loading, and tests call idle wherever
 * queued callbacks must land before an assertion.
 */
package com.beldedor.ads.adapter;

import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.adapter.interstitial.InterstitialAdapterFactory;
import com.beldedor.ads.adapter.interstitial.network.InterstitialAdapter;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapter;
import com.beldedor.ads.adapter.video.reward.RewardVideoAdapterFactory;
import com.ironsource.mediationsdk.IronSource;

import java.lang.reflect.Field;

import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules inside the rewarded-video adapters. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoRulesTest {
    private final RewardVideoAdapterFactory factory = new RewardVideoAdapterFactory();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Heard.Sdk.use(activity);
    }

    private RewardVideoAdapter load(String name, AffInfo aff, Heard heard) {
        RewardVideoAdapter adapter = (RewardVideoAdapter) factory.createAdapter(activity, name);
        adapter.setAffInfo(aff);
        adapter.load(heard);
        return adapter;
    }

    @Test
    public void onlyFacebookTakesANonActivityContext() {
        for (String name : new String[]{"dap", "domob", "ironsource", "maio", "mobvista"}) {
            // Given the application context, these networks give no adapter; facebook alone
            // accepts it.
            assertNull(name, factory.createAdapter(context(), name));
        }
        assertTrue(factory.createAdapter(context(), "facebook") != null);
    }

    @Test
    public void aHeldReadyAdIsReportedAtOnce() {
        Heard heard = new Heard();
        RewardVideoAdapter adapter = load("mobvista", Heard.aff(AdType.REWARDVIDEO, "7"), heard);
        idle();
        // A second load on a ready adapter is heard as "loaded" without idle, so it is reported at
        // once.
        adapter.load(heard);
        assertEquals("loaded loaded", heard.toString());
    }

    @Test
    public void ironSourceFollowsAvailability() {
        Heard heard = new Heard();
        // With every id empty, the load fails with a single error.
        RewardVideoAdapter adapter = load("ironsource", Heard.aff(AdType.REWARDVIDEO, ""), heard);
        idle();
        assertEquals("error", heard.toString());
        adapter.setAffInfo(Heard.aff(AdType.REWARDVIDEO, "7"));
        adapter.load(heard);
        idle();
        adapter.load(heard);
        // After the successful load, the next load is again answered at once.
        assertEquals("error loaded loaded", heard.toString());
        adapter.setRewardListener(heard);
        adapter.show();
        idle();
        // Once shown, the ad is unavailable until IronSource reports a video again.
        assertFalse(adapter.isAvailable());
        // Initialising IronSource makes a video available, and the adapter reports loaded without
        // a new load call.
        IronSource.init(activity, "7");
        idle();
        assertEquals("error loaded loaded opened rewarded closed loaded", heard.toString());
    }

    @Test
    public void ironSourceShowTellsTheAdapterThatShows() {
        // Both adapters below go through the one static IronSource SDK, so each show must reach
        // only the adapter that made it.
        IronSource.init(activity, "");
        idle();
        Heard interstitial = new Heard();
        InterstitialAdapter rewarded = new InterstitialAdapterFactory().createInterstitialAdapter(activity, "ironsource_r");
        rewarded.setAffInfo(Heard.aff(AdType.INTERSTITIAL, "7"));
        rewarded.setListener(interstitial);
        rewarded.load(interstitial);
        idle();
        Heard heard = new Heard();
        RewardVideoAdapter video = load("ironsource", Heard.aff(AdType.REWARDVIDEO, "7"), heard);
        video.setRewardListener(heard);
        video.show();
        idle();
        assertEquals("loaded opened rewarded closed", heard.toString());

        // the video loads again and takes the listener; then the ironsource_r interstitial shows
        video.load(heard);
        idle();
        rewarded.show();
        idle();
        // The video's Heard gains only its load, while the interstitial's show reaches the
        // interstitial Heard alone.
        assertEquals("loaded opened rewarded closed loaded", heard.toString());
        assertEquals("loaded displayed closed", interstitial.toString());
    }

    @Test
    public void maioHearsOnlyItsZoneAndRewardsNoSkippedVideo() throws Exception {
        Heard heard = new Heard();
        AffInfo aff = Heard.aff(AdType.REWARDVIDEO, "7");
        // With a zone other than the aff's id, the load hears nothing at all and no ad becomes
        // available.
        aff.zoneId = "other";
        RewardVideoAdapter adapter = load("maio", aff, heard);
        idle();
        assertEquals("", heard.toString());
        assertFalse(adapter.isAvailable());
        // An empty media id with zone 7, then zone null: these two loads together add only one
        // error.
        aff.mediaId = "";
        aff.zoneId = "7";
        adapter.load(heard);
        idle();
        aff.zoneId = null;
        adapter.load(heard);
        idle();
        assertEquals("error", heard.toString());
        // With media and zone both set to 7, the load succeeds.
        aff.mediaId = aff.zoneId = "7";
        adapter.load(heard);
        idle();
        assertEquals("error loaded", heard.toString());
        assertTrue(adapter.isValid());

        // the user skips the video, as maio reports it
        adapter.setRewardListener(heard);
        // Reads MaioAds' static listener field by reflection so that a finish event can be fired
        // as maio would fire it.
        Field sdk = MaioAds.class.getDeclaredField("listener");
        sdk.setAccessible(true);
        ((MaioAdsListener) sdk.get(null)).onFinishedAd(5, true, 30, "7");
        // The skipped video adds no rewarded, and nothing else is heard.
        assertEquals("error loaded", heard.toString());
    }
}

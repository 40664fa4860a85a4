/*
 * Drives the interstitial calls Unity makes through PolyProxy against a config that serves admob
 * and the inner network. Calls cover load for an empty, an unknown and a configured placement, the
 * ready check, show, and the click and close inside the launched InnerInterstitialActivity.
 * Messages to the game object are read through UnityBannerTest.sent and compared in order at the
 * end.
 */
package com.beldedor.ads.unity;

import static com.beldedor.ads.unity.UnityBannerTest.sent;
import static com.beldedor.testing.TestSupport.advanceUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.beldedor.ads.AdsTestBase;
import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.R;
import com.beldedor.ads.adapter.interstitial.network.InnerInterstitialActivity;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.unity3d.player.UnityPlayer;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Unity loads an interstitial, asks if it is ready, shows it; the game hears each step. */
public class UnityInterstitialTest extends AdsTestBase {

    @Test
    public void loadShowClickClose() throws Exception {
        serveConfig("{\"aff_name\": \"admob\", \"ad_unit_id\": \"demo-admob-unit\"},", "{\"aff_name\": \"inner\"},");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        BeldedorAdsSdk.init(activity);
        // Waits for the config before any load, so "main" finds its placement.
        advanceUntil(() -> OnlineConfig.getInstance().getInterstitialConfig("INTERSTITIAL_main") != null);
        // Because the empty name sends nothing, the expected list starts with the "none" failure.
        PolyProxy.loadInterstitial(""); // refused: no message
        PolyProxy.loadInterstitial("none");
        PolyProxy.loadInterstitial("main");
        // More than one message means the "none" failure and main's success have both arrived.
        advanceUntil(() -> sent().size() > 1);
        assertTrue(PolyProxy.isInterstitialReady("main"));
        PolyProxy.showInterstitial("main");
        // Robolectric records but does not start the activity; the test builds it from the intent
        // that show started.
        ActivityController<InnerInterstitialActivity> shown = Robolectric
                .buildActivity(InnerInterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // Image click yields didclick and close yields didclose; destroy then finishes the
        // activity's lifecycle.
        shown.get().findViewById(R.id.ad_inner_interstitial_image).performClick();
        shown.get().findViewById(R.id.ad_inner_interstitial_close).performClick();
        shown.destroy();
        assertEquals(asList("interstitial_didloadfail none|Interstitial Ad loadfail()",
                "interstitial_didloadsuccess main|Interstitial Ad loadsuccess()",
                "interstitial_didshow main|Interstitial Ad onDisplayed()",
                "interstitial_didclick main|Interstitial Ad onClicked()",
                "interstitial_didclose main|Interstitial Ad onClosed()"), sent());
    }
}

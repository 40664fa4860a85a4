/*
 * Two Robolectric tests each start the server through TestSupport, turn the network on, launch one
 * example Activity and advance time until the server has recorded the events that show the SDK's
 * work. Each test then prints every request and event. tearDown stops the server after each test,
 * whether it passed or failed.
 */
package com.beldedor.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.beldedor.ads.R;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdActivity;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.ads.unity.PolyProxy;
import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example Activities on a connected device (Robolectric) with the stand-in server up,
 * lets time pass until the SDK has done its work, and prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void standaloneAnalyticsAndAds() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.setNetwork(true, true);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Waits for five conditions at once: the app's purchase event, the GIB event, two load-ok
        // events and the downloaded ad1_h.png file.
        TestSupport.advanceUntil(() -> !server.events("purchase").isEmpty() && !server.events("GIB").isEmpty()
                && !server.events("_NEW_RDA_LOADOK").isEmpty() && !server.events("_NEW_ETA_LOADOK").isEmpty()
                && ResourceDownloader.getInstance().getFile("ad1_h.png") != null);
        System.out.println("== ads placements " + OnlineConfig.getInstance().getInterstitialConfigs().keySet());
        // showAds reads the config, which the wait above has made sure is in. The next wait is for
        // the _NEW_IL_LOADOK event.
        activity.showAds();
        TestSupport.advanceUntil(() -> !server.events("_NEW_IL_LOADOK").isEmpty());
        activity.onBackPressed();
        // The exit ad starts InnerSingleExitAdActivity, which Robolectric records rather than
        // launches. The test builds that activity from the recorded intent and taps its image.
        Intent exit = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(InnerSingleExitAdActivity.class, exit).setup().get()
                .findViewById(R.id.ad_inner_exit_single_image).performClick();
        TestSupport.advanceUntil(() -> !server.events("_NEW_INNER_CLICK").isEmpty());

        // Unity's part, as the game's C# calls the bridge
        UnityPlayer.currentActivity = activity;
        PolyProxy.showBanner("banner_main", 1);
        PolyProxy.loadInterstitial("main");
        // The wait ends once at least two UnityPlayer messages have been recorded.
        TestSupport.advanceUntil(() -> UnityPlayer.messages.size() >= 2);
        if (PolyProxy.isInterstitialReady("main")) {
            PolyProxy.showInterstitial("main");
        }
        TestSupport.advance(1000);
        PolyProxy.removeBanner("banner_main");
        // Each message holds three strings, printed as first.second(third).
        for (String[] m : UnityPlayer.messages) {
            System.out.println("== unity " + m[0] + "." + m[1] + "(" + m[2] + ")");
        }
        print(server);
    }

    @Test
    public void embeddedAnalytics() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.setNetwork(true, true);
        // The standalone provider is hidden, so the wait below looks for a config download event
        // whose part is "channel".
        TestSupport.hideStandaloneProvider();
        Robolectric.buildActivity(AdsOnlyActivity.class).setup();
        TestSupport.advanceUntil(() -> server.events("_NEW_CFG_DLDOK").stream().anyMatch(e -> "channel".equals(e.part)));
        print(server);
    }

    /**
     * Requests are printed first, then events with their ext field, in the order the server's
     * lists hold them.
     */
    private static void print(StubServer server) {
        System.out.println("== requests");
        for (StubServer.Request r : server.requests) {
            System.out.println(r);
        }
        System.out.println("== events");
        for (StubServer.Event e : server.events) {
            System.out.println(e + "  ext=" + e.ext);
        }
    }
}

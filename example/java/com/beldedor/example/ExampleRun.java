package com.beldedor.example;

import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;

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
        Robolectric.buildActivity(ExampleActivity.class).setup();
        TestSupport.advanceUntil(() -> !server.events("purchase").isEmpty() && !server.events("GIB").isEmpty()
                && !server.events("_NEW_CFG_DLDOK").isEmpty()
                && ResourceDownloader.getInstance().getFile("ad1_h.png") != null);
        System.out.println("== ads placements " + OnlineConfig.getInstance().getInterstitialConfigs().keySet());
        print(server);
    }

    @Test
    public void embeddedAnalytics() throws Exception {
        StubServer server = TestSupport.startServer();
        TestSupport.setNetwork(true, true);
        TestSupport.hideStandaloneProvider();
        Robolectric.buildActivity(AdsOnlyActivity.class).setup();
        TestSupport.advanceUntil(() -> server.events("_NEW_CFG_DLDOK").stream().anyMatch(e -> "channel".equals(e.part)));
        print(server);
    }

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

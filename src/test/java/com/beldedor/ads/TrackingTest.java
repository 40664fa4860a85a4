/*
 * Starts the SDK from a cached config and checks the analytics events the server receives. Events
 * sent before the download carry the cached location and version, while the download-done event
 * carries the downloaded ones. It then makes one click report fail, waits for the work thread, and
 * expects the report to be sent a second time once the network is set to wifi.
 */
package com.beldedor.ads;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.setNetwork;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.ads.tool.Helper;
import com.beldedor.stubs.StubServer;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The SDK's events reach the (standalone) analytics with the config's location and
 * version; a click report that failed is sent again when the network returns.
 */
public class TrackingTest extends AdsTestBase {

    @Test
    public void eventsCarryConfigValuesAndClicksAreResent() throws Exception {
        // Registers storage figures for both directories so that the storage-space event has
        // values to report.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
        // The cached config holds ver 0 and de where the served one holds 1 and us, so the asserts
        // below tell which copy each event saw.
        cacheConfig("\"ver\": \"1\"", "\"ver\": \"0\"", "\"us\"", "\"de\"");
        BeldedorAdsSdk.init(context());
        advanceUntil(() -> !server.events("_NEW_CFG_DLDOK").isEmpty() && !server.events("_NEW_STORAGE_SPACE").isEmpty());
        assertValues(server.events("_NEW_STORAGE_SPACE").get(0), "de", "0");
        assertValues(server.events("_NEW_CFG_DLD").get(0), "de", "0");
        assertValues(server.events("_NEW_CFG_DLDOK").get(0), "us", "1");
        // the standalone analytics is declared: the embedded one stays off
        assertTrue(server.requests.stream().noneMatch(r -> r.path.startsWith("/channel/")));

        server.failing.add("/ads/click");
        RankRequester.report(AdTimingConfig.getInstance().getInnerAdsList().get(0).clickCallback);
        CountDownLatch reported = new CountDownLatch(1);
        // Waiting on a task queued on the work thread lets the work queued before it finish, so
        // the failed attempt is over before failing is cleared.
        Helper.runOnWorkThread(reported::countDown);
        reported.await();
        server.failing.clear();
        setNetwork(true, true);
        waitUntil(() -> server.requests("/ads/click").size() == 2);
        // The resent request carries the same id parameter, that of the first inner ad.
        assertEquals("1", server.requests("/ads/click").get(1).params.get("id"));
    }

    private static void assertValues(StubServer.Event event, String location, String version) throws Exception {
        // Each event value is a JSON array whose first object carries the __location and
        // __config_ver keys.
        JSONObject values = new JSONArray(event.value).getJSONObject(0);
        assertEquals(location, values.getString("__location"));
        assertEquals(version, values.getString("__config_ver"));
    }
}

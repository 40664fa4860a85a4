package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.beldedor.stubs.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The jobs of the standalone analytics, from ChannelS through the manifest's provider to the server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private final Context ctx = context();
    private ChannelS channel;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        resetStatic(ChannelS.class, "sInstance");
        channel = ChannelS.getInstance();
        server = startServer();
    }

    @After
    public void tearDown() {
        stopServer();
    }

    @Test
    public void initStoresIdsAndFetchesUserIdAndKeyConfig() throws Exception {
        AtomicReference<String> heard = new AtomicReference<String>();
        channel.registGetUserIdListener(heard::set);
        channel.init(ctx, "p1", "c1", 7);
        advanceUntil(() -> heard.get() != null && !server.requests("/calsario/config").isEmpty());
        assertEquals(heard.get(), channel.getUserId(ctx));
        assertEquals("p1", server.requests("/calsario/config").get(0).params.get("productId"));
        assertEquals("c1", ChannelSQL.quryKeyConfigData(ctx, "channelId"));
        assertEquals("7", ChannelSQL.quryKeyConfigData(ctx, "version_code"));
    }

    @Test
    public void eventsAreSentClosedKeysDroppedAndDeleted() throws Exception {
        server.keys = "{\"closed\":{\"open\":0}}";
        channel.onEvent(ctx, "closed", "before the config");
        waitUntil(() -> ChannelSQL.countRecord(ctx) == 1);
        advanceUntil(() -> ChannelSQL.countRecord(ctx) == 0);
        Map<String, String> map = Collections.singletonMap("a", "1");
        channel.onEvent(ctx, "closed", "after");
        channel.onEvent(ctx, "");
        channel.onEvent(ctx, "plain");
        channel.onEvent(ctx, "text", "héllo");
        channel.onEvent(ctx, "map", map);
        channel.onEvent(ctx, "list", Arrays.asList(map, Collections.singletonMap("b", "2")));
        channel.onCountEvent(ctx, "count");
        channel.onCountEvent(ctx, "count");
        channel.onCountEvent(ctx, "");
        advanceUntil(() -> server.events.size() == 5);
        assertEquals("", server.events("plain").get(0).value);
        assertEquals("héllo", server.events("text").get(0).value);
        assertEquals("[{\"a\":\"1\"}]", server.events("map").get(0).value);
        assertEquals(2, new JSONArray(server.events("list").get(0).value).length());
        assertEquals("2", server.events("count").get(0).value);
        assertTrue(server.events("closed").isEmpty());
        assertEquals(0, ChannelSQL.countRecord(ctx));
    }

    @Test
    public void loginsReachTheServerAndGibRecordsTheOutcome() throws Exception {
        channel.guestLogin(ctx, "g");
        advanceUntil(() -> server.requests("/calsario/login").size() == 1);
        channel.facebookLogin(ctx, "f", "fbId", "fbApp");
        advanceUntil(() -> server.requests("/calsario/login").size() == 2);
        channel.twitterLogin(ctx, "t", "{}");
        advanceUntil(() -> server.requests("/calsario/login").size() == 3);
        server.failing.add("/calsario/login");
        channel.portalLogin(ctx, "p", "portalId");
        advanceUntil(() -> server.requests("/calsario/login").size() == 4);
        server.failing.clear();
        advanceUntil(() -> server.events("GIB").size() == 5);
        assertEquals("portal", server.requests("/calsario/login").get(4).params.get("type"));
        StringBuilder seen = new StringBuilder();
        for (StubServer.Request r : server.requests("/calsario/login")) {
            seen.append(r.params.get("type")).append(r.params.get("gameKey")).append(' ');
        }
        assertEquals("guestg facebookf twittert portalp portalp ", seen.toString());
        StringBuilder outcomes = new StringBuilder();
        for (StubServer.Event e : server.events("GIB")) {
            outcomes.append(new JSONArray(e.value).getJSONObject(0).getString("S"));
        }
        assertEquals("11101", outcomes.toString());
    }

    @Test
    public void promotionConfigAndReferrerSentOnce() throws Exception {
        channel.getConfig(ctx);
        assertEquals("demo-product", channel.getProductId(ctx));
        assertEquals("demo-channel", channel.getChannelId(ctx));
        ChannelSQL.setFileData(ctx, "reffer", "utm_source%3Dads");
        ChannelSQL.setFileData(ctx, "pid_c", "a%2Cb");
        channel.setPromotion(ctx, true, "pid", "sub");
        assertTrue(channel.isPromotionPackage(ctx));
        assertEquals("utm_source=ads", channel.getReffer(ctx));
        assertEquals("a,b", channel.getPromoteSubClickId(ctx));
        advanceUntil(() -> server.requests("/calsario/referrer").size() == 1);
        assertEquals("utm_source=ads", server.requests("/calsario/referrer").get(0).params.get("referrer"));
        assertEquals("1", ChannelSQL.quryKeyConfigData(ctx, "is_send_install"));

        channel.setPromotion(ctx, false, "pid", "sub");
        channel.setPromotion(ctx, true, "pid", "sub");
        // a restarted app's provider: only the stored is_send_install keeps the referrer from going again
        Robolectric.setupContentProvider(ChannelProvider.class, Util.getAuthority(ctx));
        advance(20000);
        channel.getUserId(ctx); // its request comes after the provider's referrer turn
        advanceUntil(() -> !server.requests("/calsario/userid").isEmpty() && !server.events("D1").isEmpty());
        assertEquals("pid_b", server.events("D1").get(0).value);
        assertEquals(1, server.requests("/calsario/referrer").size());
    }

    @Test
    public void advertisingIdExtraCheckinBroadcastAndDecoding() throws Exception {
        channel.setDebug(true);
        channel.setCheckinKey(ctx, "ck");
        channel.setNeedSendBroadcast(ctx, true);
        channel.setExtra(ctx, Collections.singletonMap("u", "9"));
        channel.onEvent(ctx, "e", "x");
        advanceUntil(() -> !server.events("e").isEmpty() && !channel.getAdvertisingId(ctx).isEmpty());
        assertEquals(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId(),
                channel.getAdvertisingId(ctx));
        assertEquals("{\"u\":\"9\"}", server.events("e").get(0).ext);
        assertTrue(Long.parseLong(server.events("ck").get(0).value) > 0);
        Intent broadcast = null;
        for (Intent i : shadowOf((Application) ctx).getBroadcastIntents()) {
            if ("com.calsario.channel.SDK_BROADCAST".equals(i.getAction())) {
                broadcast = i;
            }
        }
        assertEquals("ck", broadcast.getStringExtra("KEY"));
        channel.deencryptByte(Php2EncryptOperate.encryptStr("héllo"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Channel_ChannelS")) {
            logged |= item.msg.equals("deencryptByte:héllo");
        }
        assertTrue(logged);
    }
}

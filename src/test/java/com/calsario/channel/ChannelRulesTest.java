package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.beldedor.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the send loop and the promotion rest on. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {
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
    public void aSendBatchHoldsAtMost512EventsAndTheRestGoesLater() throws Exception {
        for (int i = 0; i < 600; i++) {
            ChannelSQL.insertEvent(ctx, i, "k" + i, "", 0, 3, 15);
        }
        advanceUntil(() -> server.events.size() == 600);
        int first = server.requests("/calsario/event").get(0).body.split("\n").length;
        assertEquals(512, first);
        assertEquals(0, ChannelSQL.countRecord(ctx));
    }

    @Test
    public void eventTimesAreOffsetByTheServersClock() throws Exception {
        ChannelSQL.setFileData(ctx, "sql_offset_time", "3600000");
        channel.onEvent(ctx, "ahead");
        advanceUntil(() -> !server.events("ahead").isEmpty());
        long shift = server.events("ahead").get(0).date - System.currentTimeMillis();
        assertTrue(shift > 3500000 && shift <= 3600000);
        // the server's date is this machine's clock: the stored offset is back near 0
        waitUntil(() -> Math.abs(Util.getCorrectionTime(ctx)) < 5000);
    }

    @Test
    public void offlineOrFailedSendsKeepEventsUntilTheyGo() throws Exception {
        setNetwork(false, false);
        channel.onEvent(ctx, "offline");
        advanceUntil(() -> ChannelSQL.countRecord(ctx) == 1);
        advance(70000);
        assertTrue(server.requests("/calsario/event").isEmpty());
        assertTrue(server.requests("/calsario/config").isEmpty());
        server.failing.add("/calsario/event");
        setNetwork(true, false);
        advanceUntil(() -> server.requests("/calsario/event").size() == 1);
        assertEquals(1, ChannelSQL.countRecord(ctx));
        assertEquals(1, server.requests("/calsario/config").size());
        server.failing.clear();
        advanceUntil(() -> server.events("offline").size() == 1);
        assertEquals(0, ChannelSQL.countRecord(ctx));
    }

    @Test
    public void referrerRulesOfIsPromotionPackage() throws Exception {
        String[] notPromoted = { "", "utm_source%3Dgoogle-play%26utm_medium%3Dorganic",
                "utm_source=(not%20set)&utm_medium=(not+set)&utm_term=x", "utm_medium=organic&a=&utm_source=google-play" };
        String[] promoted = { "utm_source=google-play", "utm_source=google-play&utm_medium=cpc",
                "utm_source=google-play&utm_medium=organic%20" };
        for (String r : notPromoted) {
            ChannelSQL.setFileData(ctx, "reffer", r);
            assertFalse(r, channel.isPromotionPackage(ctx));
        }
        for (String r : promoted) {
            ChannelSQL.setFileData(ctx, "reffer", r);
            assertTrue(r, channel.isPromotionPackage(ctx));
        }
        ChannelSQL.setFileData(ctx, "reffer", "");
        ChannelSQL.setFileData(ctx, "is_promotion_package", "1");
        assertTrue(channel.isPromotionPackage(ctx));
    }
}

/*
 * Checks that an event made offline waits in the database and no request goes out. A failing event
 * post must keep the record queued. The stored sql_offset_time must shift sent dates, and 600
 * queued events must leave in batches.
 */
package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.beldedor.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The send loop's rules: events wait while offline or while the server fails; batches; the server's clock. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSendRulesTest {

    @Test
    public void offlineFailedBatchedAndOffsetSends() throws Exception {
        Context ctx = context();
        StubServer server = startServer();
        ChannelS channel = ChannelS.getInstance();
        setNetwork(false, false);
        channel.onEvent(ctx, "offline");
        advanceUntil(() -> ChannelSQL.countRecord(ctx) == 1);
        // Seventy simulated seconds offline must bring neither an event nor a config request.
        advance(70000);
        assertTrue(server.requests("/calsario/event").isEmpty());
        assertTrue(server.requests("/calsario/config").isEmpty());

        server.failing.add("/calsario/event");
        setNetwork(true, false);
        advanceUntil(() -> server.requests("/calsario/event").size() == 1);
        // The failed post leaves the record queued, while the config is still fetched once.
        assertEquals(1, ChannelSQL.countRecord(ctx));
        assertEquals(1, server.requests("/calsario/config").size());
        server.failing.clear();
        advanceUntil(() -> server.events("offline").size() == 1);
        // the server's date is this machine's clock: the offset it sets is near 0
        waitUntil(() -> Math.abs(Util.getCorrectionTime(ctx)) < 5000);

        ChannelSQL.setFileData(ctx, "sql_offset_time", "3600000");
        channel.onEvent(ctx, "ahead");
        advanceUntil(() -> !server.events("ahead").isEmpty());
        long shift = server.events("ahead").get(0).date - System.currentTimeMillis();
        // An offset of 3600000 ms (one hour) moves the event date ahead. Time passing before this
        // check only lowers the shift, hence the 100 s of slack below the offset.
        assertTrue(shift > 3500000 && shift <= 3600000);

        int posts = server.requests("/calsario/event").size();
        for (int i = 0; i < 600; i++) {
            ChannelSQL.insertEvent(ctx, i, "k" + i, "", 0, 3, 15);
        }
        // 602 is the offline and ahead events plus these 600; the first post after them holds 512
        // lines, so the rest must go out in later posts.
        advanceUntil(() -> server.events.size() == 602);
        assertEquals(512, server.requests("/calsario/event").get(posts).body.split("\n").length);
        waitUntil(() -> ChannelSQL.countRecord(ctx) == 0);
    }
}

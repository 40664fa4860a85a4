/*
 * Checks ChannelS event recording against a key config in which "closed" is switched off. A closed
 * event recorded before the config arrives is stored and then deleted unsent. Plain, text, map,
 * list and count events all reach the server, while the closed event and the calls with an empty
 * key do not. Every stored row is gone at the end.
 */
package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.beldedor.stubs.StubServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Events of each kind are stored and sent; a closed key is dropped and its rows deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEventsTest {

    @Test
    public void eventsAreSentClosedKeysDroppedAndDeleted() throws Exception {
        Context ctx = context();
        StubServer server = startServer();
        ChannelS channel = ChannelS.getInstance();
        server.keys = "{\"closed\":{\"open\":0}}";
        // Stored at first (count 1). Once the config arrives, the row is deleted without being
        // sent.
        channel.onEvent(ctx, "closed", "before the config");
        waitUntil(() -> ChannelSQL.countRecord(ctx) == 1);
        // Advancing a second per poll lets the config load and the row be removed.
        advanceUntil(() -> ChannelSQL.countRecord(ctx) == 0);
        Map<String, String> map = Collections.singletonMap("a", "1");
        channel.onEvent(ctx, "closed", "after");
        // Together with the empty count below, this makes nothing that reaches the server, so five
        // events arrive, not seven.
        channel.onEvent(ctx, "");
        channel.onEvent(ctx, "plain");
        // Non-ASCII text must arrive unchanged.
        channel.onEvent(ctx, "text", "héllo");
        channel.onEvent(ctx, "map", map);
        channel.onEvent(ctx, "list", Arrays.asList(map, Collections.singletonMap("b", "2")));
        // The two count calls arrive as one event with value "2".
        channel.onCountEvent(ctx, "count");
        channel.onCountEvent(ctx, "count");
        channel.onCountEvent(ctx, "");
        advanceUntil(() -> server.events.size() == 5);
        assertEquals("", server.events("plain").get(0).value);
        assertEquals("héllo", server.events("text").get(0).value);
        // A single map is sent as a JSON array of one object.
        assertEquals("[{\"a\":\"1\"}]", server.events("map").get(0).value);
        assertEquals(2, new JSONArray(server.events("list").get(0).value).length());
        assertEquals("2", server.events("count").get(0).value);
        assertTrue(server.events("closed").isEmpty());
        // Sent rows are deleted.
        waitUntil(() -> ChannelSQL.countRecord(ctx) == 0);
    }
}

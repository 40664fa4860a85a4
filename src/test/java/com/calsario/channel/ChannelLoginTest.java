/*
 * Checks the four login calls on ChannelS. Each reaches /calsario/login with its type and game
 * key. A login that fails is retried, and a GIB event records the outcome of each attempt. The
 * test fails the portal login once, so the server sees five requests and five GIB events.
 */
package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;

import com.beldedor.stubs.StubServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each login reaches the server with its type; GIB records success or failure; a failed one is retried. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

    @Test
    public void loginsReachTheServerAndGibRecordsTheOutcome() throws Exception {
        Context ctx = context();
        StubServer server = startServer();
        ChannelS channel = ChannelS.getInstance();
        channel.guestLogin(ctx, "g");
        // Each login is awaited before the next, so the request order matches the call order.
        advanceUntil(() -> server.requests("/calsario/login").size() == 1);
        channel.facebookLogin(ctx, "f", "fbId", "fbApp");
        advanceUntil(() -> server.requests("/calsario/login").size() == 2);
        channel.twitterLogin(ctx, "t", "{}");
        advanceUntil(() -> server.requests("/calsario/login").size() == 3);
        // Only the portal login meets the failure.
        server.failing.add("/calsario/login");
        channel.portalLogin(ctx, "p", "portalId");
        advanceUntil(() -> server.requests("/calsario/login").size() == 4);
        server.failing.clear();
        // Five GIB events: four logins plus the portal retry.
        advanceUntil(() -> server.events("GIB").size() == 5);
        StringBuilder seen = new StringBuilder();
        for (StubServer.Request r : server.requests("/calsario/login")) {
            seen.append(r.params.get("type")).append(r.params.get("gameKey")).append(' ');
        }
        // Type and game key per request. Portal appears twice: the failed attempt and its retry.
        assertEquals("guestg facebookf twittert portalp portalp ", seen.toString());
        StringBuilder outcomes = new StringBuilder();
        for (StubServer.Event e : server.events("GIB")) {
            outcomes.append(new JSONArray(e.value).getJSONObject(0).getString("S"));
        }
        // The "S" field of each GIB event: 1 for the first three, 0 for the failed portal attempt,
        // 1 for its retry.
        assertEquals("11101", outcomes.toString());
    }
}

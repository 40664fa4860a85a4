/*
 * Checks sending while offline and after the network returns. Six hundred events are recorded
 * offline, and no event post is made even once the user id arrives. Once the network is back they
 * start going within two seconds, in at least two posts, since each post body carries at most 512
 * lines. Each event reaches the server exactly once and every row is deleted.
 */
package com.beldedor.channel;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline, events wait; when the network returns they go at once, in posts of at most 512 events. */
@RunWith(RobolectricTestRunner.class)
public class SendRulesTest {
	private final Context ctx = TestSupport.context();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void offlineEventsWaitForTheNetworkThenGoInBatches() throws Exception {
		TestSupport.startServer();
		TestSupport.hideStandaloneProvider();
		TestSupport.setNetwork(false, false);
		BeldedorAnalysis.init(ctx, "p1", "c1");
		// Six hundred is more than one 512-event post, so at least two posts are needed.
		for (int i = 0; i < 600; i++) {
			AppIdentity.getInstance().recordEvent(ctx, "k" + i, "v");
		}
		advance(5200);
		waitUntil(() -> DataStore.getValue(ctx, "userId") != null);
		// The user id is stored, but no event post is made while the device reports no network.
		assertTrue(server.requests("/channel/event").isEmpty());

		TestSupport.setNetwork(true, true);
		// Two seconds is far less than the usual send delay, so sending starts on the network's
		// return.
		advance(2000);
		waitUntil(() -> server.requests("/channel/event").size() >= 2 && DataStore.countEvents(ctx) < 600);
		advance(60000);
		waitUntil(() -> DataStore.countEvents(ctx) == 0);
		// Exactly once per key: no event is lost or repeated across batches.
		for (int i = 0; i < 600; i++) {
			assertTrue(server.events("k" + i).size() == 1);
		}
		for (StubServer.Request post : server.requests("/channel/event")) {
			// One event per line, so each post holds at most 512 events.
			assertTrue(post.body.split("\n").length <= 512);
		}
	}
}

package com.beldedor.channel;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A recorded event is stored, then posted with the check-in; rows go only on the server's ok. */
@RunWith(RobolectricTestRunner.class)
public class EventSendTest {
	private final Context ctx = TestSupport.context();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void recordedEventIsPostedWithTheCheckInAndDeletedOnlyOnOk() throws Exception {
		// The first event posts fail, so the rows must stay.
		TestSupport.startServer().failing.add("/channel/event");
		TestSupport.hideStandaloneProvider();
		TestSupport.setNetwork(true, true);
		BeldedorAnalysis.init(ctx, "p1", "c1");
		AppIdentity.getInstance().recordEvent(ctx, "level", "3");
		// The event is stored at once, before anything is posted.
		assertEquals(1, DataStore.countEvents(ctx));

		// the user id's reply posts at once, and that post fails: every row stays
		advance(200);
		waitUntil(() -> server.requests("/channel/event").size() == 1);
		assertEquals(1, DataStore.countEvents(ctx));

		server.failing.clear();
		// An offset of one hour, set by hand; the next check-in must bring it back within a
		// minute.
		DataStore.setValue(ctx, "sql_offset_time", "3600000");
		// Five seconds brings the next check-in.
		advance(5000);
		waitUntil(() -> DataStore.countEvents(ctx) == 0);
		StubServer.Event level = server.events("level").get(0);
		assertEquals("3", level.value);
		String userId = AppIdentity.getInstance().getDeviceId(ctx);
		// The user id is posted once as an event under its own key.
		assertEquals(1, server.events(userId).size());
		// The second post, the successful one, carries the user id as key.
		assertTrue(server.requests("/channel/event").get(1).body.contains("key=" + userId));
		assertTrue(Math.abs(Util.getCorrectionTime(ctx)) < 60000);

		// one event sent at once keeps the offset to the server's clock
		DataStore.setValue(ctx, "sql_offset_time", "3600000");
		Event now = new Event();
		now.setKey("now");
		now.setValue("1");
		// true means the single event was sent.
		assertTrue(AdsChannelProvider.getInstance().sendSingleEvent(ctx, now));
		assertTrue(Math.abs(Util.getCorrectionTime(ctx)) < 60000);
	}
}

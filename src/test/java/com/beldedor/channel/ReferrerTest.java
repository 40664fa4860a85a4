/*
 * Checks the install report that init sends to /channel/referrer. The first attempt is made about
 * 10 s after init, and after a failure it is retried 30 s later. After the server accepts it,
 * is_send_install is stored as "1". A later call_appsflyer and another minute then make no fourth
 * request.
 */
package com.beldedor.channel;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beldedor.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** init reports the install, retried after failures, and only until the server has it. */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {
	private final Context ctx = TestSupport.context();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void installIsReportedOnceWithRetries() throws Exception {
		// The referrer endpoint fails until the list is cleared.
		TestSupport.startServer().failing.add("/channel/referrer");
		TestSupport.hideStandaloneProvider();
		BeldedorAnalysis.init(ctx, "p1", "c1");
		// 10.2 s covers the first attempt's delay.
		advance(10200);
		waitUntil(() -> server.requests("/channel/referrer").size() == 1);
		// Thirty seconds brings the first retry, still failing.
		advance(30000);
		waitUntil(() -> server.requests("/channel/referrer").size() == 2);
		server.failing.clear();
		// The second retry succeeds.
		advance(30000);
		waitUntil(() -> "1".equals(DataStore.getValue(ctx, "is_send_install")));
		assertEquals("p1", server.requests("/channel/referrer").get(2).params.get("productId"));

		// Once the install is recorded, this call and another minute must not report it again.
		DataStore.call(ctx, "call_appsflyer");
		advance(60000);
		// The real sleep gives background threads time to post if they were going to.
		Thread.sleep(1000);
		assertEquals(3, server.requests("/channel/referrer").size());
	}
}

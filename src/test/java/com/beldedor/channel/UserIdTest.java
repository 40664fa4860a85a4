/*
 * Checks the user-id request. A reply without success is recorded as a _UR event with value
 * "fail", and the request is made again a minute later. The second reply succeeds and is recorded
 * as "success". Exactly two requests are made, and a device id is then available.
 */
package com.beldedor.channel;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.beldedor.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user-id reply without success records _UR "fail" and is asked again a minute later. */
@RunWith(RobolectricTestRunner.class)
public class UserIdTest {
	private final Context ctx = TestSupport.context();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void failedUserIdIsAskedAgainAndRecorded() throws Exception {
		// The server answers the user-id request without success.
		TestSupport.startServer().userIdSuccess = false;
		TestSupport.hideStandaloneProvider();
		TestSupport.setNetwork(true, true);
		BeldedorAnalysis.init(ctx, "p1", "c1");
		advance(5200);
		waitUntil(() -> server.events("_UR").size() == 1);
		assertEquals("fail", server.events("_UR").get(0).value);

		server.userIdSuccess = true;
		// One minute brings the second request.
		advance(60000);
		waitUntil(() -> server.events("_UR").size() == 2);
		assertEquals("success", server.events("_UR").get(1).value);
		// Exactly two: the success stops further requests.
		assertEquals(2, server.requests("/channel/userid").size());
		assertNotNull(AppIdentity.getInstance().getDeviceId(ctx));
	}
}

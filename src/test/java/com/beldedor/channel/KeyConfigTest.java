/*
 * Checks how the server's key config filters events. "closed" has open 0, "hourly" has a time of
 * 3600000 ms, "wifi" has net 1, and "open" is not listed. The device starts on mobile data, so the
 * wifi event waits until the network switches to wifi. At the end only the hourly row is still
 * stored, and neither closed nor hourly has reached the server.
 */
package com.beldedor.channel;

import static com.beldedor.testing.TestSupport.advance;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.beldedor.testing.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The key config: a closed key is removed and dropped; "time" holds an event, "net" limits its networks. */
@RunWith(RobolectricTestRunner.class)
public class KeyConfigTest {
	private final Context ctx = TestSupport.context();

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void keyConfigRemovesClosedKeysAndHoldsEventsByPeriodAndNetwork() throws Exception {
		TestSupport.startServer().userIdSuccess = false; // no user id: nothing is posted before the config
		// closed is switched off, hourly is held for an hour, and wifi may only go over wifi.
		server.keys = "{\"closed\":{\"open\":0},\"hourly\":{\"time\":3600000},\"wifi\":{\"net\":1}}";
		TestSupport.hideStandaloneProvider();
		TestSupport.setNetwork(true, false);
		BeldedorAnalysis.init(ctx, "p1", "c1");
		// Recorded before the config arrives; the test expects it never to be posted.
		AppIdentity.getInstance().recordEvent(ctx, "closed", "a");
		advance(200);
		waitUntil(() -> AdsChannelProvider.getInstance().getConfigMap() != null);
		// "open" is absent from the config, so it is sent without limits.
		for (String key : new String[] {"closed", "hourly", "wifi", "open"}) {
			AppIdentity.getInstance().recordEvent(ctx, key, "b");
		}

		// On mobile data, open goes out but wifi stays stored.
		advance(5000);
		waitUntil(() -> server.events("open").size() == 1);
		assertTrue(server.events("wifi").isEmpty());
		TestSupport.setNetwork(true, true);
		// After the switch to wifi and a minute, the wifi event goes. The one row left is hourly,
		// since only about 65 s of its hour have passed.
		advance(60000);
		waitUntil(() -> server.events("wifi").size() == 1 && DataStore.countEvents(ctx) == 1);
		assertEquals(0, server.events("closed").size() + server.events("hourly").size());
	}
}

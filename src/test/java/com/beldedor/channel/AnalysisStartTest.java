/*
 * Checks when BeldedorAnalysis.init starts AdsChannelProvider. With the standalone provider still
 * declared, init stores nothing. Once it is hidden, init fetches the channel config and stores the
 * user id, config version, advertising id and opt-out flag. The stub server is started fresh
 * before the test and stopped after it.
 */
package com.beldedor.channel;

import static com.beldedor.testing.TestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.beldedor.testing.TestSupport;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BeldedorAnalysis.init starts AdsChannelProvider only when no standalone provider is declared. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisStartTest {
	/**
	 * Robolectric's application context, shared by init, DataStore and the provider.
	 */
	private final Context ctx = TestSupport.context();

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@After
	public void tearDown() {
		TestSupport.stopServer();
	}

	@Test
	public void initStartsTheProviderUnlessTheStandaloneOneIsDeclared() throws Exception {
		BeldedorAnalysis.init(ctx, "p1", "c1");
		// No productId stored: with the standalone provider declared, init did not start its own
		// provider.
		assertNull(DataStore.getValue(ctx, "productId"));

		TestSupport.hideStandaloneProvider();
		BeldedorAnalysis.init(ctx, "p1", "c1");
		// Advancing 200 ms makes the delayed startup work due. waitUntil then gives the background
		// requests real time to finish.
		TestSupport.advance(200);
		TestSupport.waitUntil(() -> DataStore.getValue(ctx, "userId") != null
				&& DataStore.getValue(ctx, "sql_config_ver") != null && DataStore.getValue(ctx, "opt_out") != null);
		// A non-null cursor on the EventTable URI, built from the app's authority, shows the
		// provider's store is set up.
		Cursor events = AdsChannelProvider.getInstance().query(
				Uri.parse("content://" + Util.getAuthority(ctx) + "/EventTable"), null, null, null, null);
		assertNotNull(events);
		events.close();
		// The config request carries the productId given to init.
		assertEquals("p1", server.requests("/channel/config").get(0).params.get("productId"));
		// The stored version is the one the stub server served.
		assertEquals(server.configVer, DataStore.getValue(ctx, "sql_config_ver"));
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId(), DataStore.getValue(ctx, "advertising_id"));
		assertEquals("0", DataStore.getValue(ctx, "opt_out"));
	}
}

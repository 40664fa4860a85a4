package com.beldedor.channel;

import android.content.Context;

import com.beldedor.ads.BeldedorBaseSdk;

/**
 * The embedded analytics' start, called by the ads config's analysis_init. Started alone (no
 * BeldedorAdsSdk.init before it), it keeps the given context for the whole SDK.
 */
public class BeldedorAnalysis extends BeldedorBaseSdk {
	private static boolean started;

	/**
	 * Starts AdsChannelProvider once per process (not at all when the app declares the standalone
	 * provider), stores the ids, then asks the provider for the user id, the key config, its send
	 * loop and the install report (sent once per install).
	 */
	public static synchronized void init(Context ctx, String productId, String channelId) {
		// The first context given is kept. Later calls don't replace it.
		if (context == null) {
			context = ctx;
		}
		// If the provider won't start, nothing is stored and started stays false, so a later init
		// tries again.
		if (!started && !AdsChannelProvider.getInstance().initProvider()) {
			return;
		}
		started = true;
		// The ids go in before the calls because the user-id and install requests read them from
		// DataStore.
		DataStore.setValue(ctx, "productId", productId);
		DataStore.setValue(ctx, "channelId", channelId);
		DataStore.call(ctx, "call_user_id");
		DataStore.call(ctx, "call_get_key_config");
		DataStore.call(ctx, "call_handler_time");
		DataStore.call(ctx, "call_appsflyer");
	}

	public static void enableDebugMode(boolean debug) {
		Constants.DEBUG = debug;
	}
}

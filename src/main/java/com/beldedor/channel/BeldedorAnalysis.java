package com.beldedor.channel;

import android.content.Context;

/**
 * The embedded analytics' start, called by the ads config's analysis_init.
 */
public class BeldedorAnalysis {

    public static void init(Context context, String productId, String channelId) {
        // TODO(issue 3)
    }

    public static void enableDebugMode(boolean debug) {
        // TODO(issue 3)
    }
}

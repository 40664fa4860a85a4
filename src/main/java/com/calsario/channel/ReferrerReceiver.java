package com.calsario.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;

/**
 * The store's install referrer (com.android.vending.INSTALL_REFERRER, extra "referrer"): stored
 * as received for ChannelS and ChannelProvider, then the install report is asked for.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		// Broadcasts without the extra store nothing.
		if (referrer == null) {
			return;
		}
		// The raw, still-encoded referrer is kept. Only the search for pid_c decodes it.
		ChannelSQL.setFileData(context, "reffer", referrer);
		ChannelSQL.setFileData(context, "receive_reffer", "1");
		for (String pair : URLDecoder.decode(referrer).split("&")) {
			String[] keyvalue = pair.split("=", 2);
			// The split limit of 2 keeps any '=' inside the value, so "pid_c=a=b" stores "a=b". A
			// later pid_c pair overwrites an earlier one.
			if (keyvalue.length == 2 && "pid_c".equals(keyvalue[0].trim())) {
				ChannelSQL.setFileData(context, "pid_c", keyvalue[1]);
			}
		}
		ChannelS.getInstance().call(context, "call_appsflyer");
	}
}

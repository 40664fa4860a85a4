package com.beldedor.channel;

import android.content.Context;

import com.beldedor.ads.tool.Helper;
import com.beldedor.channel.utils.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The analytics server, at the manifest's meta-data com.beldedor.channel.SERVER_URL. Each request
 * returns the server's reply text, or null when it failed.
 */
public class ServerRequest {
	private static final String TAG = "AdsChannel_Request";

	/** Posts a send body (Util.getDataFormat lines); the reply is {"content":"ok","date":ms}. */
	public static String postEvents(Context context, String body) {
		// The body is sent as a POST because it is not null.
		return request(context, "/event", body);
	}

	/** {"success":true,"userId":..,"statusCode":..} or {"success":false}. */
	public static String requestUserId(Context context) {
		AppIdentity identity = AppIdentity.getInstance();
		// The user-id request is a GET with the form in the query. The install report is a POST of
		// the same kind of form.
		return request(context, "/userid?" + form("productId", identity.getProductId(context),
				"channelId", identity.getChannelId(context),
				"advertisingId", identity.getAdvertisingId(context),
				"packageName", context.getPackageName()), null);
	}

	/** Reports the install; the reply is "ok" once the server has it. */
	public static String requestReferrer(Context context) {
		AppIdentity identity = AppIdentity.getInstance();
		return request(context, "/referrer", form("productId", identity.getProductId(context),
				"channelId", identity.getChannelId(context),
				"userId", identity.getDeviceId(context),
				"advertisingId", identity.getAdvertisingId(context),
				"optOut", DataStore.getValue(context, "opt_out"),
				"packageName", context.getPackageName()));
	}

	/** The key config: {"config_ver":..,"keys":{key:{"open","time","net"}}}. */
	public static String requestConfig(Context context, String productId, String channelId) {
		return request(context, "/config?" + form("productId", productId, "channelId", channelId), null);
	}

	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		// Takes name/value pairs. An odd count reads past the end of the array. Only values are
		// URL-encoded.
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(Util.encode(pairs[i + 1]));
		}
		return sb.toString();
	}

	/** GET when body is null, else POST of the body. */
	private static String request(Context context, String path, String body) {
		HttpURLConnection conn = null;
		try {
			// Any failure, a bad url included, returns null instead of throwing.
			String url = Helper.getMetaData(context, "com.beldedor.channel.SERVER_URL") + path;
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read may each take up to 15 s.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null) {
				// Turning on output makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 counts as failure, even another 2xx.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.error(TAG, path + " answered " + conn.getResponseCode());
				return null;
			}
			return com.calsario.channel.Util.readText(conn.getInputStream());
		} catch (Throwable e) {
			Logger.error(TAG, path + " failed: " + e);
			return null;
		} finally {
			// Disconnect runs on every path, including after the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

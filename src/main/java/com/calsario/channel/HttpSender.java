/*
 * Builds requests for the analytics server and runs them all through one helper. Each public
 * method picks a path, builds form text from ChannelS and the stored userId, and sends it as a GET
 * query or a POST body. The helper reads the server address from the manifest on every call. Any
 * exception or non-200 status becomes null and is logged through LogUtil.
 */
package com.calsario.channel;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the analytics server, whose address is the manifest's meta-data
 * com.calsario.channel.SERVER_URL. Each returns the server's text, or null on failure.
 */
public class HttpSender {
	private static final String TAG = "Channel_HttpSender";

	/**
	 * Posts a send body, one Util.getDataFormat line per event.
	 */
	public static String sendData(Context context, String data) {
		// The body goes out as given, with no form encoding, because Util.getDataFormat has
		// already encoded each line.
		return request(context, "/event", null, data);
	}

	public static String getConfig(Context context, String productId, String channelId) {
		// The pairs go into the URL's query and the body is null, so this request is a GET.
		return request(context, "/config", form("productId", productId, "channelId", channelId,
				"versionCode", String.valueOf(ChannelS.getInstance().getVersionCode(context))), null);
	}

	public static String getUserId(Context context) {
		ChannelS channel = ChannelS.getInstance();
		return request(context, "/userid", form("productId", channel.getProductId(context),
				"channelId", channel.getChannelId(context),
				"advertisingId", channel.getAdvertisingId(context),
				"versionCode", String.valueOf(channel.getVersionCode(context))), null);
	}

	/**
	 * Posts this install's referrer and promotion.
	 */
	public static String sendAppsflyer(Context context) {
		ChannelS channel = ChannelS.getInstance();
		// userId is the one stored in FileDataTable, which is "" before any is stored, since
		// quryKeyConfigData returns "" for a missing key.
		return request(context, "/referrer", null, form(
				"userId", ChannelSQL.quryKeyConfigData(context, "userId"),
				"productId", channel.getProductId(context),
				"channelId", channel.getChannelId(context),
				"advertisingId", channel.getAdvertisingId(context),
				"referrer", channel.getReffer(context),
				"promotionId", channel.getPromotionId(context),
				"promotionSubc", channel.getPromotionSubc(context)));
	}

	/**
	 * Posts an account login; true when the server answers "ok".
	 */
	public static boolean sendAccountLogin(Context context, String type, String account,
			String mobile, String openId, String openToken, String playerId, String gameKey) {
		// A null reply from a failed request, or any text other than "ok", gives false.
		return "ok".equals(request(context, "/login", null, form(
				"userId", ChannelSQL.quryKeyConfigData(context, "userId"),
				"productId", ChannelS.getInstance().getProductId(context),
				"type", type, "account", account, "mobile", mobile, "openId", openId,
				"openToken", openToken, "playerId", playerId, "gameKey", gameKey)));
	}

	/**
	 * Name and value pairs as URL-encoded form text.
	 */
	private static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		// The i + 1 < pairs.length test drops a trailing name that has no value. Names are added
		// as given; only values are URL-encoded, and a null value becomes empty. For example ("a",
		// "x y", "b", null) gives a=x+y&b=.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(Util.encode(pairs[i + 1]));
		}
		return sb.toString();
	}

	/**
	 * A GET, or a POST of body when there is one.
	 */
	private static String request(Context context, String path, String query, String body) {
		HttpURLConnection conn = null;
		try {
			// If the manifest has no meta-data, or the key is missing, building the URL throws,
			// and the catch turns that into null.
			String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("com.calsario.channel.SERVER_URL")
					+ path + (query == null ? "" : "?" + query);
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is 15 s, so a slow server holds the calling thread for at least that
			// long.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null) {
				// setDoOutput makes HttpURLConnection send a POST.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request if nothing has been written yet, then waits for
			// the status line.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				LogUtil.w(TAG, path + " answered " + code);
				return null;
			}
			// readText decodes the reply as UTF-8 and closes the stream.
			return Util.readText(conn.getInputStream());
		} catch (Exception e) {
			LogUtil.w(TAG, e);
			return null;
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}
}

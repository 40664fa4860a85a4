package com.calsario.channel;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
	private static final String TAG = "Channel_Util";

	// A key without config may be sent on every network
	private static final int NET_ALL = 15;

	/**
	 * Cached after the first successful lookup. A failed lookup leaves it null, so the next call
	 * tries again.
	 */
	private static String sAuthority;

	/**
	 * The authority the app's manifest declares for ChannelProvider.
	 */
	public static String getAuthority(Context context) {
		if (sAuthority == null) {
			try {
				sAuthority = context.getPackageManager().getProviderInfo(
						new ComponentName(context, ChannelProvider.class), 0).authority;
			} catch (Exception e) {
				LogUtil.w(TAG, e);
			}
		}
		return sAuthority;
	}

	public static Uri getUri(Context context, String table) {
		return Uri.parse("content://" + getAuthority(context) + "/" + table);
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetwork(context) != 0;
	}

	/**
	 * The active network as an index into Constants.NET_STATE: 0 none, 1 wifi (or any other
	 * non-mobile network), 2 2G, 3 3G, 4 4G or newer.
	 */
	public static int getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// Index 0 maps to NET_STATE bit 0, which no key's net can match, so nothing is due
			// while offline.
			return 0;
		}
		// Any connected non-mobile type, such as wifi or ethernet, counts as 1.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return 4;
		// Mobile subtypes not listed above, such as UMTS or HSPA, count as 3G.
		default:
			return 3;
		}
	}

	/**
	 * The server's clock minus this device's, as the last send measured it.
	 */
	public static long getCorrectionTime(Context context) {
		// 0 when nothing is stored, since "" parses to 0.
		return parseLong(ChannelSQL.quryKeyConfigData(context, "sql_offset_time"));
	}

	public static int parseInt(String s) {
		try {
			// Null, blank, non-numeric or out-of-range text all give 0, the same as a stored 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A key's config {"open", "time", "net"}: "open" 0 closes the key; no config leaves it open.
	 */
	public static boolean getOpen(JSONObject config) {
		// A missing "open" counts as 1, so only an explicit 0 closes the key.
		return config == null || config.optInt("open", 1) != 0;
	}

	public static boolean getOpen(String config) {
		try {
			// Empty or unparsable text also leaves the key open.
			return getOpen(TextUtils.isEmpty(config) ? null : new JSONObject(config));
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * The key's send period in ms; 0 sends with the next pass.
	 */
	public static long getSendTime(JSONObject config) {
		// A config without "time" also gives 0.
		return config == null ? 0 : config.optLong("time");
	}

	/**
	 * The NET_STATE bits of the networks the key may be sent on.
	 */
	public static int getNet(JSONObject config) {
		// NET_ALL is 15 = 1+2+4+8: wifi, 2G, 3G and 4G. Example: net 9 allows wifi and 4G only.
		return config == null ? NET_ALL : config.optInt("net", NET_ALL);
	}

	/**
	 * The config's "keys" object as key -> that key's config JSON text; empty for bad text.
	 */
	public static HashMap<String, String> parserToHashMap(String keys) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(keys);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String key = it.next();
				// optString gives every value as text, so a nested object becomes its JSON text.
				map.put(key, json.optString(key));
			}
		} catch (Exception e) {
		}
		// Unparsable text returns the map empty.
		return map;
	}

	/**
	 * A map as JSON object text, "" for none.
	 */
	public static String getStringByMap(Map<String, String> map) {
		return map == null || map.isEmpty() ? "" : new JSONObject(map).toString();
	}

	/**
	 * Maps as JSON array text of objects, "" for none.
	 */
	public static String getStringByMaps(List<Map<String, String>> maps) {
		JSONArray array = new JSONArray();
		if (maps != null) {
			for (Map<String, String> map : maps) {
				if (map != null) {
					array.put(new JSONObject(map));
				}
			}
		}
		// Null maps are skipped, and an empty result gives "" rather than "[]".
		return array.length() == 0 ? "" : array.toString();
	}

	/**
	 * The start of today, local time, in ms.
	 */
	public static long getDate() {
		Calendar c = Calendar.getInstance();
		// Local midnight is the day addCount groups counts by, so the day boundary moves with the
		// time zone.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * One event's line of a send body: URL-encoded form fields, ending in a line break.
	 */
	public static String getDataFormat(int net, int type, long date, String key, String value,
			String extra) {
		// Example: net 1, type 2, key "a b", value "x&y" and extra null give
		// "net=1&type=2&date=…&key=a+b&value=x%26y&ext=" plus a line break.
		return "net=" + net + "&type=" + type + "&date=" + date + "&key=" + encode(key)
				+ "&value=" + encode(value) + "&ext=" + encode(extra) + "\n";
	}

	public static String encode(String s) {
		try {
			// null encodes as the empty string.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String loadFromAssetsFile(String name, Resources res) {
		try {
			return readText(res.getAssets().open(name));
		} catch (Exception e) {
			LogUtil.w(TAG, e);
			return null;
		}
	}

	public static String readText(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Collects every byte before decoding, so a UTF-8 character split across reads stays
			// whole.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			// The stream is closed on every path, including on failure.
			in.close();
		}
	}

	public static int getVersionCode(Context context) {
		try {
			// 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}

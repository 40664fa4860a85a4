package com.beldedor.channel;

import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.beldedor.ads.BeldedorBaseSdk;

import java.util.HashMap;

public class Util {

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Counts only a network that is connected, not one still connecting.
			return info != null && info.isConnected();
		} catch (Throwable e) {
			// Any failure reads as offline.
			return false;
		}
	}

	/**
	 * True when the app's manifest declares the standalone analytics' provider; the ads part then
	 * logs through it and keeps its own copy off.
	 */
	public static boolean analysisSdkExists() {
		Context context = BeldedorBaseSdk.getContext();
		try {
			// An undeclared provider throws NameNotFoundException, which falls to false.
			context.getPackageManager().getProviderInfo(
					new ComponentName(context, "com.calsario.channel.ChannelProvider"), 0);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/** The authority of AdsChannelProvider's in-process tables (no manifest entry: nothing outside uses it). */
	public static String getAuthority(Context context) {
		// The authority is derived from the app's package name.
		return context.getPackageName() + ".beldedor.channel";
	}

	/** The active network: 0 none, 1 wifi, 2 2G, 3 3G, 4 4G or newer (an index of Constants.NET_STATE). */
	public static int getNetwork(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return 0;
			}
			// Wifi is checked first because the subtype is read only for a mobile network.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 2;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					return 3;
				// Any unlisted subtype, unknown ones included, counts as 4G.
				default:
					return 4;
			}
		} catch (Throwable e) {
			// A failure reads as 0, whose NET_STATE bit is 0. Since x & 0 is always 0, no stored
			// event matches it.
			return 0;
		}
	}

	/** The offset of the server's clock from this device's, learnt from the last send's reply. */
	public static long getCorrectionTime(Context context) {
		// The offset is 0 until a send reply has stored one.
		return parseLong(DataStore.getValue(context, "sql_offset_time"));
	}

	/** 0 on missing or bad text. */
	public static int parseInt(String text) {
		return com.calsario.channel.Util.parseInt(text);
	}

	/** 0 on missing or bad text. */
	public static long parseLong(String text) {
		return com.calsario.channel.Util.parseLong(text);
	}

	/** A key's config settings ({"open", "time", "net"}): "open" 0 closes the key; no config is open. */
	public static boolean getOpen(String config) {
		// Returns true when config is null.
		return com.calsario.channel.Util.getOpen(config);
	}

	/** The key config's "keys" object as key -> that key's settings (JSON text). */
	public static HashMap<String, String> parserToHashMap(String keys) {
		return com.calsario.channel.Util.parserToHashMap(keys);
	}

	/** One event's line of a send body: URL-encoded form fields, ending in a line break. */
	public static String getDataFormat(int net, int type, long date, String key, String value, String extra) {
		return com.calsario.channel.Util.getDataFormat(net, type, date, key, value, extra);
	}

	static String encode(String text) {
		return com.calsario.channel.Util.encode(text);
	}
}

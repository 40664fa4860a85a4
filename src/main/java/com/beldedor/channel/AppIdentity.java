package com.beldedor.channel;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.channel.crypto.Encryptor;
import com.beldedor.channel.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app and device ids the analytics keeps (in DataStore), and its events.
 */
public class AppIdentity {
	private static final String TAG = "AdsChannel_Identity";
	private static AppIdentity instance;

	/**
	 * Synchronized so that threads racing on first use still share one instance.
	 */
	public static synchronized AppIdentity getInstance() {
		if (instance == null) {
			instance = new AppIdentity();
		}
		return instance;
	}

	/** The check-in key: the device's id, which the server's user-id reply gives. */
	public String getDeviceId(Context context) {
		// Null until the user-id reply has been stored through setUserId.
		return DataStore.getValue(context, "userId");
	}

	public void setUserId(Context context, String userId) {
		DataStore.setValue(context, "userId", userId);
	}

	/** The product id given to BeldedorAnalysis.init. */
	public String getProductId(Context context) {
		return DataStore.getValue(context, "productId");
	}

	/** The channel id given to BeldedorAnalysis.init. */
	public String getChannelId(Context context) {
		return DataStore.getValue(context, "channelId");
	}

	public String getAdvertisingId(Context context) {
		return DataStore.getValue(context, "advertising_id");
	}

	public void setAdvertisingId(Context context, String advertisingId) {
		DataStore.setValue(context, "advertising_id", advertisingId);
	}

	/** 1 when the user limits ad tracking, 0 when not, -1 when it could not be read. */
	public void setOptOut(Context context, int optOut) {
		// Stored as text, like every FileDataTable value, and sent as-is with the install report.
		DataStore.setValue(context, "opt_out", String.valueOf(optOut));
	}

	/**
	 * Stores an event (its value encoded) unless the key config closes the key; the send loop posts
	 * it once its send period ("time") is due, on the networks the config's "net" allows.
	 */
	public void recordEvent(Context context, String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		try {
			HashMap<String, String> configMap = AdsChannelProvider.getInstance().getConfigMap();
			String config = configMap == null ? null : configMap.get(key);
			// A key missing from the config counts as open, so its events are recorded.
			if (!Util.getOpen(config)) {
				return;
			}
			// With no config this parses "{}", giving a send period of 0 and no "net".
			JSONObject settings = new JSONObject(config == null ? "{}" : config);
			ContentValues values = new ContentValues();
			values.put("eventType", 4);
			// The date is in server time: the device clock plus the offset learnt from the last
			// send.
			values.put("date", System.currentTimeMillis() + Util.getCorrectionTime(context));
			values.put("key", key);
			// An empty value is stored as "" without encoding.
			values.put("value", TextUtils.isEmpty(value) ? "" : Encryptor.encrypt(value));
			values.put("time", settings.optLong("time"));
			values.put("eventNet", Util.getNetwork(context));
			// Without "net", the row keeps the table's default.
			if (settings.has("net")) {
				values.put("net", settings.optInt("net"));
			}
			DataStore.insertEvent(context, values);
		} catch (Throwable e) {
			Logger.logThrowable(TAG, e);
		}
	}
}

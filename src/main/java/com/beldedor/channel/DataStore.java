package com.beldedor.channel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The analytics' storage in AdsChannelProvider's tables: FileDataTable holds settings by key,
 * EventTable the events waiting to be sent.
 */
public class DataStore {
	private static final String EVENTS = "EventTable";
	private static final String FILE_DATA = "FileDataTable";

	private static AdsChannelProvider provider() {
		return AdsChannelProvider.getInstance();
	}

	private static Uri uri(Context context, String table) {
		// Built for every call from the package name.
		return Uri.parse("content://" + Util.getAuthority(context) + "/" + table);
	}

	/** The value stored under the key, or null. */
	public static String getValue(Context context, String key) {
		// Every call goes straight to the provider instance, not through a ContentResolver, so the
		// authority needs no manifest entry.
		Cursor c = provider().query(uri(context, FILE_DATA), new String[] {"value"}, "key = ?",
				new String[] {key}, null);
		if (c == null) {
			return null;
		}
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static void setValue(Context context, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// Update first and insert only when no row matched, so each key keeps a single row.
		if (provider().update(uri(context, FILE_DATA), values, "key = ?", new String[] {key}) == 0) {
			provider().insert(uri(context, FILE_DATA), values);
		}
	}

	/** Asks the provider for one of its actions (call_user_id, call_get_key_config...). */
	public static void call(Context context, String method) {
		ContentValues values = new ContentValues();
		values.put("call", method);
		provider().insert(uri(context, FILE_DATA), values);
	}

	public static void insertEvent(Context context, ContentValues values) {
		provider().insert(uri(context, EVENTS), values);
	}

	/** Deletes the stored events of a key. */
	public static void removeKey(Context context, String key) {
		provider().delete(uri(context, EVENTS), "key = ?", new String[] {key});
	}

	public static int countEvents(Context context) {
		Cursor c = provider().query(uri(context, EVENTS), new String[] {"COUNT(*)"}, null, null, null);
		if (c == null) {
			return 0;
		}
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Keeps the newest 10000 events and deletes the older ones. */
	public static void deleteOldEvents(Context context) {
		// Newest means highest ID.
		provider().delete(uri(context, EVENTS),
				"ID NOT IN (SELECT ID FROM EventTable ORDER BY ID DESC LIMIT 10000)", null);
	}

	/** Opens the tables (creating them on first use) and marks every stored event unsent. */
	public static void initTables(Context context) {
		ContentValues values = new ContentValues();
		values.put("sendState", 0);
		// Every stored event becomes eligible to send again.
		provider().update(uri(context, EVENTS), values, null, null);
	}

	/**
	 * The events due by now (their shoudSendTime) that may go on the network whose bit is given
	 * (Constants.NET_STATE), oldest first.
	 */
	public static List<Event> getEvents(Context context, long now, int network) {
		List<Event> events = new ArrayList<Event>();
		// An event matches when its "net" shares the given bit. For example, net 9 matches wifi (9
		// & 1 = 1) and 4G (9 & 8 = 8), but not 3G (9 & 4 = 0).
		Cursor c = provider().query(uri(context, EVENTS),
				new String[] {"ID", "eventType", "date", "key", "value", "eventNet"},
				"shoudSendTime <= ? AND (net & ?) != 0",
				new String[] {String.valueOf(now), String.valueOf(network)}, "ID");
		if (c == null) {
			return events;
		}
		try {
			while (c.moveToNext()) {
				Event event = new Event();
				event.setId(c.getLong(0));
				event.setType(c.getInt(1));
				event.setDate(c.getLong(2));
				event.setKey(c.getString(3));
				event.setValue(c.getString(4));
				event.setNet(c.getInt(5));
				events.add(event);
			}
		} finally {
			c.close();
		}
		return events;
	}

	public static int deleteEvents(Context context, String where, String[] args) {
		// Returns the row count the provider reports as deleted.
		return provider().delete(uri(context, EVENTS), where, args);
	}
}

package com.calsario.channel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The provider's tables through the ContentResolver: FileDataTable holds key/value settings,
 * EventTable the events waiting to be sent.
 */
public class ChannelSQL {
	private static final String EVENT_TABLE = "EventTable";
	private static final String FILE_DATA_TABLE = "FileDataTable";

	// eventType of the per-day counts of onCountEvent
	private static final int TYPE_COUNT = 2;
	// Events kept when the store is trimmed
	private static final int KEEP_EVENTS = 10000;

	/**
	 * Update first, and insert only when no row matched. synchronized keeps two callers in this
	 * process from both missing and inserting the key twice.
	 */
	public static synchronized void setFileData(Context context, String key, String value) {
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Util.getUri(context, FILE_DATA_TABLE);
		ContentValues values = new ContentValues();
		values.put("value", value);
		if (resolver.update(uri, values, "key = ?", new String[] { key }) == 0) {
			values.put("key", key);
			resolver.insert(uri, values);
		}
	}

	/**
	 * The stored value of a key, "" when there is none.
	 */
	public static String quryKeyConfigData(Context context, String key) {
		// A missing row and a stored null both come back as "", the same as an empty value.
		String value = null;
		Cursor c = context.getContentResolver().query(Util.getUri(context, FILE_DATA_TABLE),
				new String[] { "value" }, "key = ?", new String[] { key }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				value = c.getString(0);
			}
			c.close();
		}
		return value == null ? "" : value;
	}

	/**
	 * Stores one event. time is the key's send period, net the networks it may go on; eventNet
	 * is the network of now.
	 */
	public static void insertEvent(Context context, long date, String key, String value,
			long time, int type, int net) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		values.put("key", key);
		values.put("value", value);
		values.put("time", time);
		values.put("eventType", type);
		values.put("net", net);
		values.put("eventNet", Util.getNetwork(context));
		context.getContentResolver().insert(Util.getUri(context, EVENT_TABLE), values);
	}

	/**
	 * One count event per key and day: the first call stores 1, each later one adds 1 to it
	 * until it is sent.
	 */
	public static synchronized void addCount(Context context, String key, long day) {
		// synchronized keeps two increments in this process from reading the same count.
		ContentResolver resolver = context.getContentResolver();
		Uri uri = Util.getUri(context, EVENT_TABLE);
		Cursor c = resolver.query(uri, new String[] { "ID", "value" },
				"key = ? AND date = ? AND eventType = ?",
				new String[] { key, String.valueOf(day), String.valueOf(TYPE_COUNT) }, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					// The count is stored as encoded text, so it is decoded, parsed and
					// incremented. Bad text parses to 0, so the new count is 1.
					int count = Util.parseInt(Php2EncryptOperate.deencryptByte(c.getString(1))) + 1;
					ContentValues values = new ContentValues();
					values.put("value", Php2EncryptOperate.encryptStr(String.valueOf(count)));
					// Updates by row ID, so only the row read above changes.
					resolver.update(uri, values, "ID = ?", new String[] { c.getString(0) });
					// The finally block still closes the cursor before this return.
					return;
				}
			} finally {
				c.close();
			}
		}
		// No row for this key and day yet. 1 is stored with the defaults of a key without config:
		// send time 0 (the next pass) and net 15 (every network).
		insertEvent(context, day, key, Php2EncryptOperate.encryptStr("1"),
				Util.getSendTime(null), TYPE_COUNT, Util.getNet(null));
	}

	public static int countRecord(Context context) {
		int count = 0;
		Cursor c = context.getContentResolver().query(Util.getUri(context, EVENT_TABLE),
				new String[] { "count(*)" }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * Deletes the oldest events, keeping the newest KEEP_EVENTS.
	 */
	public static int deleteMoreData(Context context) {
		// Example: with 10250 rows, the 250 lowest IDs go. At or below 10000 rows nothing is
		// deleted. The subquery names EventTable itself, so it must match EVENT_TABLE.
		return context.getContentResolver().delete(Util.getUri(context, EVENT_TABLE),
				"ID NOT IN (SELECT ID FROM EventTable ORDER BY ID DESC LIMIT ?)",
				new String[] { String.valueOf(KEEP_EVENTS) });
	}

	/**
	 * Sets sendState to 0 on each row not already 0 and returns how many rows changed.
	 */
	public static int updateSendToNone(Context context) {
		ContentValues values = new ContentValues();
		values.put("sendState", 0);
		return context.getContentResolver().update(Util.getUri(context, EVENT_TABLE), values,
				"sendState != ?", new String[] { "0" });
	}

	/**
	 * The events due by now (shoudSendTime) whose networks include netState, oldest first.
	 */
	public static List<Event> quryEventListForSending(Context context, long now, int netState) {
		List<Event> list = new ArrayList<Event>();
		// net is a bit set. With netState 4, a row with net 15 matches and one with net 3 does
		// not. Ordering by ID gives insert order.
		Cursor c = context.getContentResolver().query(Util.getUri(context, EVENT_TABLE),
				new String[] { "ID", "eventType", "date", "key", "value", "eventNet" },
				"shoudSendTime <= ? AND (net & ?) != 0",
				new String[] { String.valueOf(now), String.valueOf(netState) }, "ID");
		if (c != null) {
			while (c.moveToNext()) {
				Event event = new Event();
				event.setId(c.getLong(0));
				event.setType(c.getInt(1));
				event.setDate(c.getLong(2));
				event.setKey(c.getString(3));
				event.setValue(c.getString(4));
				event.setEventNet(c.getInt(5));
				list.add(event);
			}
			c.close();
		}
		return list;
	}

	public static int deleteSend(Context context, String where, String[] args) {
		return context.getContentResolver().delete(Util.getUri(context, EVENT_TABLE), where, args);
	}

	public static int deleteByKey(Context context, String key) {
		return deleteSend(context, "key = ?", new String[] { key });
	}
}

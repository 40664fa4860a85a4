/*
 * Queues analytics events in a local SQLite store and uploads them to a server in batches, with
 * periodic work running on a single background Handler thread. initProvider sets up URI routing,
 * the database helper, the Handler on its own HandlerThread and a connectivity receiver, then
 * posts an init message. Flushes, config refreshes, user id and advertising id lookups and the
 * referrer request run as messages on that Handler; scheduleMessage replaces any pending message
 * of the same kind. insert, query, update and delete map a registered URI to a table, and an
 * insert carrying a "call" key instead schedules one of those tasks. The upload, config and
 * receiver paths share the network-wait and config-pending flags to decide what to rerun when
 * connectivity returns.
 */
package com.beldedor.channel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorBaseSdk;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.AdvertisingIdProvider;
import com.beldedor.channel.crypto.Encryptor;
import com.beldedor.channel.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance. The database helper, Handler and URI routes
 * exist only after initProvider; until then scheduleMessage drops messages and URI methods match
 * nothing.
 */
public class AdsChannelProvider {

	private static final String TAG = "AdsChannel_Provider";
	private boolean mInstallSent = false;
	/**
	 * Set by sendEvent when the network was down and cleared at its next run; the connectivity
	 * receiver reads it to trigger an early flush once the network returns.
	 */
	private boolean mNetworkWaiting; //标记上一次发送失败是否是因为网络问题
	/**
	 * Set when a config request could not be made or the last one is over a day old. The receiver
	 * clears it and requests config on reconnect, and while it is set, call_get_key_config
	 * schedules nothing.
	 */
	private boolean mConfigPending; //标记更新配置项请求是否一直失败
	private BroadcastReceiver mReceiver = null;
	/**
	 * Table names indexed by the URI_* codes below; each is registered as a path under the
	 * provider authority.
	 */
	private static final String[] TABLES = {"EventTable", "FileDataTable", "TestTable"};

	private static final int URI_SEND_EVENT = 0;
	private static final int URI_FILE_DATA = 1;
	private static final int URI_TEST_DATA = 2; // 测试数据

	private static final int MESSAGE_EVT_INIT = 100;
	private static final int MESSAGE_EVT_SEND = 200;
	private static final int MESSAGE_EVT_CFG = 300;
	private static final int MESSAGE_EVT_USERID = 400; // 获取UserId
	private static final int MESSAGE_EVT_HALO = 500; // 发送Halo数据
	private static final int MESSAGE_EVT_ADINFO = 600; //get AdvertisingId
	private static final int MESSAGE_EVT_CONNECTED = 900;

	/**
	 * Backoff for retrying the referrer request. A failure increments mRetryCount and then uses
	 * the delay at that index, so index 0 is never a retry delay and retries stop after eight (30
	 * s, 30 s, 2 min … 24 h). The first attempt's 10 s delay comes from sendInstallEvent.
	 */
	private static final Long[] DELAY_INTERVALS = new Long[] {
		10000L, 	// 10秒钟
		30000L, 	// 30秒钟
		30000L, 	// 30秒钟
		120000L, 	// 2分钟
		300000L, 	// 5分钟
		1200000L, 	// 20分钟
		3600000L, 	// 1小时
		21600000L, // 6小时
		86400000L };// 24小时

	/**
	 * Parsed from the last server config; null until parseConfig succeeds in this process.
	 */
	private HashMap<String, String> configMap;
	/**
	 * Corrected time of the first event insert in this process; scheduled send times are aligned
	 * to multiples of an event's period from this point.
	 */
	private long baseSendTime;
	private static final UriMatcher URI_MATCHER;
	static {
		// Starts empty; initProvider adds routes once the authority is known.
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	}

	private ChannelDatabaseHelper mOpenHelper;
	private static AdsChannelProvider mInstance = null;
	private int mRetryCount = 0;
	private Handler mHandler = null;

	/**
	 * Opens ChannelTable.db at schema version 4. Fresh installs get all tables from onCreate, and
	 * older files are brought forward step by step in onUpgrade.
	 */
	private class ChannelDatabaseHelper extends SQLiteOpenHelper {
		public ChannelDatabaseHelper(Context context) {
			super(context, "ChannelTable.db", null, 4);
			if (Constants.DEBUG)
				Logger.info(TAG, "ChannelProvider DBHelper new......");
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Constants.DEBUG)
				Logger.info(TAG, "ChannelProvider DBHelper onCreate......");
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (Constants.DEBUG)
				Logger.info(TAG, "ChannelProvider DBHelper onUpgrade......");
			// Each step checks oldVersion separately, so a version 1 database receives every
			// missing column in order.
			if (oldVersion < 2) {
				String alterSql = "ALTER TABLE EventTable ADD COLUMN eventNet INT DEFAULT(0) ";
				db.execSQL(alterSql);
			}
			if (oldVersion < 3) {
				String alterSql = "ALTER TABLE EventTable ADD COLUMN shoudSendTime INTEGER DEFAULT(0) ";
				db.execSQL(alterSql);
			}
			// TestTable exists only in builds with TEST_SEND; saveTestRecords writes there.
			if (Constants.TEST_SEND) {
				if (oldVersion < 4) {
					createTestTable(db);
				}
			}
		}

		private void createTables(SQLiteDatabase db) {
			createEventTable(db);
			createFileDataTable(db);
			if (Constants.TEST_SEND) {
				createTestTable(db);
			}
		}

		private void createEventTable(SQLiteDatabase db) {
			// The column keeps the spelling shoudSendTime because insert writes that exact name.
			db.execSQL("CREATE TABLE if NOT EXISTS " + "EventTable (" + "ID INTEGER PRIMARY KEY, "
					+ "eventNet INTEGER DEFAULT 0, " + "eventType INTEGER DEFAULT 0, "
					+ "date INTEGER DEFAULT 0, " + "shoudSendTime INTEGER DEFAULT 0, " + "key TEXT, "
					+ "value TEXT, " + "time INTEGER DEFAULT 0, " + "net INTEGER DEFAULT 9, "
					+ "sendState INTEGER DEFAULT 0 " + ")");
		}

		private void createFileDataTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS " + "FileDataTable (" + "_id INTEGER PRIMARY KEY, "
					+ "key TEXT, " + "value TEXT " + ")");
		}

		private void createTestTable(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE if NOT EXISTS " + "TestTable (" + "ID INTEGER PRIMARY KEY, "
					+ "key TEXT, " + "value TEXT, " + "event_net INTEGER DEFAULT 0, "
					+ "event_type INTEGER DEFAULT 0, " + "date INTEGER DEFAULT 0" + ")");
		}
	}

	private AdsChannelProvider() {

	}

	/**
	 * Lazily creates the single instance, checking again under the class lock so two racing
	 * threads create only one.
	 */
	public static AdsChannelProvider getInstance() {
		if (mInstance == null) {
			synchronized (AdsChannelProvider.class) {
				if (mInstance == null) {
					mInstance = new AdsChannelProvider();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Returns the matcher code, which equals the table's index in TABLES, or -1 when the URI is
	 * unrecognised or matching throws.
	 */
	private int matchTableIndex(Uri uri) {
		int index = -1;
		try {
			int match = URI_MATCHER.match(uri);
			if (match >= 0 && match < TABLES.length * 2) {
				index = match;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return index;
	}

	/**
	 * Update, delete and query share one pattern: resolve the table from the URI, run the SQLite
	 * call and swallow failures, so callers see 0 rows or a null cursor rather than an exception.
	 */
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		int count = 0;
		int index = matchTableIndex(uri);
		if (index >= 0 && index <= TABLES.length) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			if (db != null) {
				try {
					count = db.update(TABLES[index], values, where, selectionArgs);
				} catch (Throwable e1) {
					e1.printStackTrace();
				}
			}
		}
		return count;
	}

	public int delete(Uri uri, String where, String[] selectionArgs) {
		int count = 0;
		int index = matchTableIndex(uri);
		if (index >= 0 && index <= TABLES.length) {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			if (db != null) {
				try {
					count = db.delete(TABLES[index], where, selectionArgs);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	public HashMap<String, String> getConfigMap() {
		return configMap;
	}

	public Cursor query(Uri uri, String[] projection, String where, String[] selectionArgs,
			String sortOrder) {
		Cursor c = null;
		int index = matchTableIndex(uri);
		if (index >= 0 && index <= TABLES.length) {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			if (db != null) {
				try {
					c = db.query(TABLES[index], projection, where, selectionArgs, null, null,
							sortOrder);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return c;
	}

	/**
	 * Returns the row URI with the new id appended, or null when the URI does not match, the
	 * values are a call request, the database cannot open or the insert fails.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		int index = matchTableIndex(uri);
		if (index < 0 || index > TABLES.length) {
			return null;
		}

		// An insert carrying a "call" key is a command: no row is written, and handleCall
		// schedules the named background task.
		if (initialValues.containsKey("call")) {
			Bundle result = handleCall(initialValues.getAsString("call"), null);
			if (result != null) {
				return null;
			}

		} else {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			if (db == null) {
				return null;
			}
			try {
				if (index == URI_SEND_EVENT) {
					// The base is fixed on the first event insert of the process and never moved
					// afterwards.
					if (baseSendTime == 0) {
						baseSendTime = Util.getCorrectionTime(BeldedorBaseSdk.getContext())
								+ System.currentTimeMillis();
					}
					long shouldSendTime = 0;
					long difx = 0;
					// "time" is the event's send period in ms; zero or less leaves shoudSendTime
					// at 0.
					long period = initialValues.getAsLong("time");
					if (period > 0) {
						long now = System.currentTimeMillis();
						difx = Math.max(now - baseSendTime, 0);//可能打开流水没打开之前，这里会有负数，导致sendtime为负数
						// Rounds up to the next period boundary strictly after now. With period
						// 60000 and 150000 ms since the base, the result is (2 + 1) * 60000 =
						// 180000; exactly 120000 also gives 180000, never the current instant.
						difx = (difx / period + 1) * period;
						shouldSendTime = baseSendTime + difx;
					}
					Logger.info(TAG, "SHOULD_SEND_TIME period " + period + ",difx " + difx);
					initialValues.put("shoudSendTime", shouldSendTime);
				}
				long rowId = db.insert(TABLES[index], "_id", initialValues);
				if (rowId > 0) {
					return uri.buildUpon().appendPath(String.valueOf(rowId)).build();
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Uploads one given event directly rather than from the stored queue, prefixed by a checkin
	 * event when one is due, and deletes no rows. Returns true only on an "ok" reply. It is
	 * synchronized with sendEvent, so the two never post at once.
	 */
	protected synchronized boolean sendSingleEvent(Context context, Event event) {
		boolean ret = false;
		List<Event> lstData = new ArrayList<Event>();

		boolean bSendCheckin = false; // 发送checkinevent

		try {
			if (!Util.isNetworkAvailable(context)) {
				if (Constants.DEBUG) {
					Logger.debug(TAG, "sendData fail, network is not available .... ");
				}
				return false;
			}

			long serverTime = 0;
			long correctionTime = Util.getCorrectionTime(context);
			long sendStartTime = System.currentTimeMillis() + correctionTime;
			// 每6小时上传一次安装信息
			if (sendStartTime - Util.parseLong(DataStore.getValue(context, "checkin_time")) > 3600000 * 6) {
				// The checkin is added once more than 3600000 * 6 ms have passed since the stored
				// checkin_time; its value is the encrypted send start time.
				String keyCheckIn = AppIdentity.getInstance().getDeviceId(context);
				if (!TextUtils.isEmpty(keyCheckIn)) {
					bSendCheckin = true;
					Event checkinEvent = new Event();
					checkinEvent.setType(4);
					long checkinDate = correctionTime + System.currentTimeMillis();
					checkinEvent.setDate(checkinDate);
					checkinEvent.setKey(keyCheckIn);
					checkinEvent.setValue(Encryptor.encrypt(String.valueOf(sendStartTime)));
					int network = Util.getNetwork(context);
					checkinEvent.setNet(network);

					lstData.add(checkinEvent);
				}
			}

			lstData.add(event);
			String data = buildPayload(lstData);

			String retData = ServerRequest.postEvents(context, data);
			if (!TextUtils.isEmpty(retData)) {
				try {
					JSONObject jsonObj = new JSONObject(retData);
					String result = jsonObj.getString("content");
					if ("ok".equals(result)) {
						ret = true;
						serverTime = jsonObj.getLong("date");
					}
				} catch (Throwable e) {
					Logger.error(TAG, "exception: " + e.getMessage());
					ret = false;
				} finally {
					// checkin_time advances only when the server accepted the payload, so a failed
					// checkin is retried on the next send.
					if (ret && bSendCheckin) {
						DataStore.setValue(context, "checkin_time", String.valueOf(System.currentTimeMillis()));
					}
					if (serverTime != 0) {
						// The stored offset is server time minus the raw local time, as in
						// sendBatch. It is written whenever the server returned a date.
						DataStore.setValue(context, "sql_offset_time", String.valueOf(serverTime - System.currentTimeMillis()));
					}
				}
			}
		} catch (Throwable e) {
			Logger.error(TAG, e.getMessage());
		}

		if (Constants.TEST_SEND && ret) {
			saveTestRecords(lstData);
		}

		return ret;
	}

	/**
	 * Concatenates each event's formatted record into one request body, passing the same ext_key
	 * value with every event.
	 */
	private String buildPayload(List<Event> lstData) {
		StringBuilder sb = new StringBuilder();
		String extra = DataStore.getValue(BeldedorBaseSdk.getContext(), "ext_key");
		for (Event tData : lstData) {
			String dataFormat = Util.getDataFormat(tData.getNet(), tData.getType(),
					tData.getDate(), tData.getKey(), tData.getValue(), extra);
			sb.append(dataFormat);
		}

		return sb.toString();
	}

	/**
	 * Caps the queue: when 12000 or more events are stored, DataStore drops old ones.
	 */
	private void deleteUselessData(Context context) {
		int num = DataStore.countEvents(context);
		if (Constants.DEBUG) {
			Logger.debug(TAG, "delMoreUselessData " + num);
		}
		if (num >= 12000) {
			DataStore.deleteOldEvents(context);
		}
	}

	/**
	 * Flushes stored events due by now for the current network type, along with an optional extra
	 * event and a due checkin, in batches. Returns true if at least one batch was accepted. A
	 * failed batch ends the run early, leaving that batch and all later events stored.
	 */
	private synchronized boolean sendEvent(Context context, Event event) {
		boolean ret = false;

		try {
			if (DataStore.countEvents(context) >= 12000) {
				DataStore.deleteOldEvents(context);
			}

			// Cleared first so the flag reflects only this run's network check.
			mNetworkWaiting = false;

			boolean bSendCheckin = false; // 发送checkinevent
			if (false == Util.isNetworkAvailable(context)) {
				mNetworkWaiting = true;

				if (Constants.DEBUG) {
					Logger.debug(TAG, "sendData fail, wait network to be conneted .... ");
				}

			} else {
				if (Constants.DEBUG) {
					Logger.debug(TAG, "sendData .... ");
				}
				List<Event> lstData = new ArrayList<Event>();
				long correctionTime = Util.getCorrectionTime(context);
				long sendStartTime = System.currentTimeMillis() + correctionTime;

				// Constants.NET_STATE is indexed by the network type from Util.getNetwork to
				// choose which stored events qualify.
				List<Event> events = DataStore.getEvents(context,
						sendStartTime, Constants.NET_STATE[Util.getNetwork(context)]);
				if (events == null) {
					events = new LinkedList<Event>();
				}

				// 每6小时上传一次安装信息
				if (sendStartTime - Util.parseLong(DataStore.getValue(context, "checkin_time")) > 3600000 * 6) {
					String keyCheckIn = AppIdentity.getInstance().getDeviceId(context);
					if (!TextUtils.isEmpty(keyCheckIn)) {
						bSendCheckin = true;
						Event checkinEvent = new Event();
						checkinEvent.setType(4);
						long checkinDate = correctionTime + System.currentTimeMillis();
						checkinEvent.setDate(checkinDate);
						checkinEvent.setKey(keyCheckIn);
						checkinEvent.setValue(Encryptor.encrypt(String.valueOf(sendStartTime)));

						int network = Util.getNetwork(context);
						checkinEvent.setNet(network);

						lstData.add(checkinEvent);
					}
				}

				if (event != null) {
					lstData.add(event);
				}

				if (events != null && events.size() > 0) {
					int eventSize = 0;
					int index = 0;
					for (Event tData : events) {
						eventSize += tData.getSize();

						if (Constants.DEBUG) {
							index++;
							Logger.verbose(TAG,
									"sendData list key:" + tData.getKey() + " , " + tData.getValue());
						}
						// A batch closes at 512 events or when the running size of stored events
						// reaches 131072. The checkin and the passed event sit in the list without
						// adding to eventSize. With sizes 100000 and 40000, the second event
						// brings the total to 140000, so the first is sent alone and the second
						// starts the next batch.
						if (eventSize < 131072 && lstData.size() < 512) {
							lstData.add(tData);
						} else {
							if (Constants.DEBUG) {
								Logger.debug(TAG, "sendData num: " + lstData.size()
										+ ", left num:" + (events.size() - index) + ", size:"
										+ eventSize);
							}
							if (!sendBatch(context, sendStartTime, bSendCheckin, lstData)) {
								return ret;
							}

							// The checkin travels with the first accepted batch only.
							bSendCheckin = false;
							ret = true;
							if (Constants.TEST_SEND) {
								saveTestRecords(lstData);
							}

							// The event that closed the batch opens the next one.
							lstData.clear();
							lstData.add(tData);
							eventSize = tData.getSize();
						}
					}

				}
				// 网络ok,有数据的，也发送
				if (lstData != null && lstData.size() > 0
						&& sendBatch(context, sendStartTime, bSendCheckin, lstData)) {
					// The remainder, or everything when no batch filled up, is sent here; a failed
					// final send leaves ret as set by earlier batches.
					ret = true;
					if (Constants.TEST_SEND) {
						saveTestRecords(lstData);
					}
					lstData.clear();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Posts one batch and, on an "ok" reply, deletes exactly those rows by ID with a clause such
	 * as "ID IN ( 3,7,9 )". On any other reply the rows stay queued for the next flush.
	 */
	private boolean sendBatch(Context context, long targetTime, boolean bSendCheckin,
			List<Event> lstData) {
		boolean ret = false;
		long serverTime = 0;
		int num = lstData == null ? 0 : lstData.size();
		if (num > 0) {
			if (Constants.DEBUG) {
				Logger.verbose(TAG, "sendData size:" + num);
			}
			String data = buildPayload(lstData);

			StringBuilder where = new StringBuilder();
			where.append("ID").append(" IN ").append("( ");
			for (int i = 0; i < num; ++i) {
				Event tData = lstData.get(i);
				if (i != 0) {
					where.append(",");
				}
				where.append(String.valueOf(tData.getId()));
			}
			where.append(" )");
			if (Constants.DEBUG) {
				Logger.debug(TAG, "sendData where:" + where.toString());
			}
			String retData = ServerRequest.postEvents(context, data);
			if (!TextUtils.isEmpty(retData)) {
				try {
					JSONObject jsonObj = new JSONObject(retData);
					String result = jsonObj.getString("content");
					if (Constants.DEBUG) {
						Logger.debug(TAG, "sendData result:" + result);
					}
					if ("ok".equals(result)) {
						ret = true;
						serverTime = jsonObj.getLong("date");
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					// ret is set before the date is read, so a reply of "ok" without a date still
					// deletes the rows; only the offset update is skipped.
					if (ret) {
						int deleteSend = DataStore.deleteEvents(context, where.toString(), null);
						if (Constants.DEBUG) {
							Logger.debug(TAG, "sendData deleteSend num :" + deleteSend);
						}
						long cur = System.currentTimeMillis();
						if (bSendCheckin) {
							DataStore.setValue(context, "checkin_time", String.valueOf(cur));
						}
						if (serverTime != 0) {
							DataStore.setValue(context, "sql_offset_time",
									String.valueOf(serverTime - cur));
						}
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Stores a server config reply and rebuilds configMap. Returns false for an empty reply, the
	 * literal string "null" or unparseable JSON.
	 */
	private boolean parseConfig(Context context, String info) {
		if (Constants.DEBUG) {
			Logger.info(TAG, "config:" + info);
		}
		boolean ret = false;
		String ver = "";
		String keys = "";
		if (!TextUtils.isEmpty(info)) {
			if (!"null".equals(info)) {
				try {
					// The request time is recorded before parsing, so even a malformed reply
					// counts as a request for the receiver's one-day check.
					DataStore.setValue(context,
							"configResquestTime", String.valueOf(System.currentTimeMillis()));
					JSONObject keysObj = new JSONObject(info);
					ver = keysObj.optString("config_ver");
					keys = keysObj.optString("keys");
					if (Constants.DEBUG) {
						Logger.info(TAG, "ver:" + ver);
						Logger.info(TAG, "keys:" + keys);
					}
					DataStore.setValue(context, "sql_config_ver", ver);
					DataStore.setValue(context, "sql_keys", keys);

					configMap = Util.parserToHashMap(keys);
					// Keys whose value Util.getOpen rejects are removed from DataStore.
					for (Map.Entry<String, String> entry : configMap.entrySet()) {
						if (!Util.getOpen(entry.getValue())) {
							DataStore.removeKey(context, entry.getKey());
						}
					}

					ret = true;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	/**
	 * Success requires the reply to be exactly "ok". is_send_install is then persisted, so
	 * sendInstallEvent skips later runs.
	 */
	private boolean sendReferrer(Context context) {
		boolean ret = false;
		try {
			String retData = ServerRequest.requestReferrer(context);
			if (Constants.DEBUG) {
				Logger.verbose(TAG, "sendReffer result: " + retData);
			}
			if ("ok".equals(retData)) {
				DataStore.setValue(context, "is_send_install", "1");
				ret = true;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Requests a user id. On success it stores the id and is_new_user ("1" when statusCode is
	 * 200), then sends a "_UR" success event at once. On a false success flag or an empty reply it
	 * retries in one minute and records the failure through AppIdentity.
	 */
	@SuppressLint("NewApi")
	private void fetchUserId(Context context) {
		try {
			String userIdInfo = ServerRequest.requestUserId(context);
			if (!TextUtils.isEmpty(userIdInfo)) {
				JSONObject json = new JSONObject(userIdInfo);
				if (json.getBoolean("success")) {
					String userId = json.getString("userId");
					AppIdentity.getInstance().setUserId(context, userId);
                    DataStore.setValue(context, "is_new_user", json.getInt("statusCode") == 200 ? "1" : "0");

					recordUsageEvent(context, "success");
				} else {
					// 过一分钟重新请求
					scheduleMessage(MESSAGE_EVT_USERID, 1 * 60 * 1000);
					AppIdentity.getInstance().recordEvent(context, "_UR", "fail");
				}
			} else {
				// 过一分钟重新请求
				scheduleMessage(MESSAGE_EVT_USERID, 1 * 60 * 1000);
				AppIdentity.getInstance().recordEvent(context, "_UR", "error");
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an encrypted type 4 "_UR" event and sends it through sendEvent, which also flushes
	 * due stored events in the same run.
	 */
	private void recordUsageEvent(Context context, String value) {
		Event evt = new Event();
		evt.setType(4);
		evt.setDate(System.currentTimeMillis());
		evt.setKey("_UR");
		evt.setValue(Encryptor.encrypt(value));
		evt.setNet(Util.getNetwork(context));
		sendEvent(context, evt);

	}

	/**
	 * A flush with no extra event.
	 */
	private boolean sendPendingEvents(Context context) {
		return sendEvent(context, null);
	}

	/**
	 * Message work runs serially on this one HandlerThread, so handlers never overlap. The thread
	 * is started here and not stopped in this class.
	 */
	private void initHandler() {
		HandlerThread workerThread = new HandlerThread("ChannelProvider");
		workerThread.start(); // 在一个工作线程里面处理UI传来的message

		mHandler = new Handler(workerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (Constants.DEBUG)
						Logger.verbose(TAG, "ChannelProvider handle msg what:" + msg.what);
					Context context = BeldedorBaseSdk.getContext();
					switch (msg.what) {
						case MESSAGE_EVT_INIT:
							startSync();
							break;

						// A self-rescheduling loop: after call_handler_time it flushes every 60 s.
						// Because scheduleMessage replaces the pending message, repeated calls do
						// not stack up extra loops.
						case MESSAGE_EVT_SEND: {
							sendPendingEvents(context);
							if (Constants.DEBUG) {
								int qty = DataStore.countEvents(context);
								Logger.verbose(TAG, "ChannelProvider after size left size:" + qty);
							}
							// 过60秒再次判断
							scheduleMessage(MESSAGE_EVT_SEND, 1 * 60 * 1000);
							break;
						}

						// One-off flush used on reconnect and for call_send_immediately; it does
						// not reschedule.
						case MESSAGE_EVT_CONNECTED: {
							sendPendingEvents(context);
							break;
						}

						case MESSAGE_EVT_HALO: {
							Logger.info(TAG, "haloAppsFlyer called in: " + System.currentTimeMillis());
							boolean isSuccess = sendReferrer(context);
							if (!isSuccess) {
								mRetryCount++;
								// mRetryCount is incremented before indexing; see DELAY_INTERVALS.
								if (mRetryCount < DELAY_INTERVALS.length) {
									scheduleMessage(MESSAGE_EVT_HALO, DELAY_INTERVALS[mRetryCount]);
								}
							}
							break;
						}

						case MESSAGE_EVT_CFG: {
							boolean isNetReady = Util.isNetworkAvailable(context);
							if (Constants.DEBUG) {
								Logger.verbose(TAG, "ChannelProvider GET_CONFIG isnetok:" + isNetReady);
							}
							// Once the network check passes, the next refresh is scheduled a day
							// later whether or not parsing succeeded. No network sets
							// mConfigPending, so the receiver retries on reconnect.
							if (isNetReady) {
								String info = ServerRequest.requestConfig(context,
										AppIdentity.getInstance().getProductId(context),
										AppIdentity.getInstance().getChannelId(context));

								parseConfig(context, info);
								// 正常延迟1天
								scheduleMessage(MESSAGE_EVT_CFG, 1 * 24 * 60 * 60 * 1000);

								deleteUselessData(BeldedorBaseSdk.getContext());
							} else { //标记请求错误
								mConfigPending = true;
							}
							break;
						}

						case MESSAGE_EVT_USERID: {
							Logger.info(TAG, "getUserId called in: " + System.currentTimeMillis());
							String currentUserId = DataStore.getValue(context, "userId");
							// Fetches only when DataStore holds no userId value, so a pending
							// retry does nothing once one is saved.
							if (TextUtils.isEmpty(currentUserId)) {
								fetchUserId(context);
							}
							break;
						}

						case MESSAGE_EVT_ADINFO: {
							Logger.info(TAG, "getAdInfo called in: " + System.currentTimeMillis());
							String adId = AppIdentity.getInstance().getAdvertisingId(context);
							// While no advertising id is known, an async lookup starts and the
							// check repeats in 60 s; the loop ends once an id is stored.
							if (TextUtils.isEmpty(adId)) {
								fetchAdInfo(context);
								scheduleMessage(MESSAGE_EVT_ADINFO, 60 * 1000);
							}
							break;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		};
	}

	/**
	 * Only builds the receiver; startSync registers it on the worker thread.
	 */
	private void initReceiver() {
		try {
			//注册监听网络的broadcast
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Constants.DEBUG) {
						Logger.info(TAG, "ChannelProvider mReceiver: " + intent.getAction());
					}

					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
						try {
							// 如果距离上次请求配置项时间已经超过1天，标记需要重新请求
							if (!mConfigPending) {
								long curTime = System.currentTimeMillis();
								long previousRequestTime = Util.parseLong(
										DataStore.getValue(context, "configResquestTime"));
								// Only a positive stored request time is checked; an age over
								// 86400000 ms marks config as pending.
								if (previousRequestTime > 0) {
									long afterTime =
											Math.max(curTime - previousRequestTime, 0);
									if (1 * 24 * 60 * 60 * 1000 - afterTime < 0) {
										mConfigPending = true;
									}
								}
							}

							boolean currentStatus = Util.isNetworkAvailable(context);
							if (currentStatus) {
								//如果网络切换到了可以，且前一次发送失败了
								if (mNetworkWaiting) {
									// The config refresh below is scheduled at 100 ms, so a
									// pending config is fetched before the 2000 ms flush.
									long delayTime = 100;
									if (mConfigPending) {
										//如果请求配置项失败,延时2S种执行，等待服务器的config
										delayTime = 2000;
									}
									scheduleMessage(MESSAGE_EVT_CONNECTED, delayTime);
								}
								//如果网络切换到了可以，且要请求config
								if (mConfigPending) {
									mConfigPending = false;
									scheduleMessage(MESSAGE_EVT_CFG, 100);
								}
							}
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				}
			};
		} catch (Throwable t) {
			Logger.logThrowable("system.err", t);
			t.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread as the init message. It registers the connectivity receiver,
	 * prepares the DataStore tables, starts the advertising id loop and trims the queue.
	 */
	private void startSync() {
		try {
			//注册监听网络的broadcast
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			BeldedorBaseSdk.getContext().registerReceiver(mReceiver, filter);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		DataStore.initTables(BeldedorBaseSdk.getContext());
		scheduleMessage(MESSAGE_EVT_ADINFO, 0);
		deleteUselessData(BeldedorBaseSdk.getContext());
	}

	/**
	 * Guards against repeats in two ways: the in-memory flag within this process and
	 * is_send_install across runs. The first referrer attempt follows after 10 s.
	 */
	void sendInstallEvent() {
		Context context = BeldedorBaseSdk.getContext();
		String isSent = DataStore.getValue(context, "is_send_install") ;
		boolean isAlreadySent = Util.parseInt(isSent) == 1;
		if (!mInstallSent && !isAlreadySent) {
			if (Constants.DEBUG) {
				Logger.verbose(TAG, "sendInstall.........");
			}
			mInstallSent = true;
			scheduleMessage(MESSAGE_EVT_HALO, 1000 * 10);
		}
	}

	/**
	 * Schedules event to be processed in the future, replacing any pending message with the same ID
	 * @param what - the message ID
	 * @param delay - the delay (in ms) to schedule the message/event
	 */
	private void scheduleMessage(int what, long delay) {
		if (mHandler != null) {
			mHandler.removeMessages(what);
			mHandler.sendEmptyMessageDelayed(what, delay);
		}
	}

	/**
	 * Maps command names from insert to scheduled tasks; unknown names do nothing, and the result
	 * is always null.
	 */
	private Bundle handleCall(String method, String arg) {
		if (Constants.DEBUG) {
			Logger.info(TAG, "ChannelProvider callMethod:" + method);
		}
		if ("call_user_id".equals(method)) {
			scheduleMessage(MESSAGE_EVT_USERID, 100);
		} else if ("call_send_immediately".equals(method)) {
			scheduleMessage(MESSAGE_EVT_CONNECTED, 100);
		} else if ("call_handler_time".equals(method)) {
			// 过5秒再次判断
			scheduleMessage(MESSAGE_EVT_SEND, 5 * 1000);
		} else if ("call_appsflyer".equals(method)) {
			sendInstallEvent();
		} else if ("call_get_key_config".equals(method)) {
			if (!mConfigPending) {
				scheduleMessage(MESSAGE_EVT_CFG, 100);
			}
		}

		return null;
	}

	/**
	 * Copies sent events into TestTable in one transaction, reusing and clearing one ContentValues
	 * per row.
	 */
	private synchronized void saveTestRecords(List<Event> lstData) {
		if (!Constants.TEST_SEND) {
			AdsLogger.warn("Constants.sTestSend is false");
			return;
		}

		try {
			ContentValues values = new ContentValues();
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			db.beginTransaction();

			for (Event event : lstData) {
				values.clear();
				values.put("event_type", event.getType());
				values.put("date", event.getDate());
				values.put("key", event.getKey());
				values.put("value", event.getValue());
				values.put("event_net", event.getNet());

				db.insert("TestTable", "_id", values);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Throwable e) {
			AdsLogger.warn("SaveTestSendData has error");
		}
	}

	/**
	 * Looks up the advertising id and opt-out state on an AsyncTask thread and stores both through
	 * AppIdentity. On failure, opt-out is stored as -1, distinct from the 0 or 1 of a successful
	 * lookup.
	 */
	@SuppressLint("NewApi")
	public void fetchAdInfo(final Context context) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				try {
					AdvertisingIdProvider.AdvertisingInfo advertisingInfo =
							AdvertisingIdProvider.getAdvertisingInfo(context);
					String advertisingId = advertisingInfo.getId();
					int optOutEnabled = advertisingInfo.isOptOut() ? 1 : 0;
					Logger.info(TAG, "getAdInfo return in: " + System.currentTimeMillis());
					if (Constants.DEBUG) {
						Logger.verbose(TAG, "getAdInfo advertisingId:" + advertisingId);
						Logger.verbose(TAG, "getAdInfo optOutEnabled:" + optOutEnabled);
					}
					AppIdentity.getInstance().setAdvertisingId(context, advertisingId);
					AppIdentity.getInstance().setOptOut(context, optOutEnabled);

				} catch (Throwable e) {
					Logger.error(TAG, "getAdInfo err:" + e);
					AppIdentity.getInstance().setOptOut(context, -1);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Sets nothing up and returns false when Util.analysisSdkExists reports a separate analytics
	 * SDK; otherwise it wires everything, posts the init message and returns true.
	 */
	public boolean initProvider() {
		boolean isOnCreate = false;
		boolean isExists = Util.analysisSdkExists();
		if (isExists) {
			AdsLogger.info("已经单独接入了统计SDK，不使用内部统计");
		} else {
			AdsLogger.info("没有单独接入统计SDK，使用内部统计");
			if (Constants.DEBUG) {
				Logger.info(TAG, "BeldedorChannelProvider onCreate.....");
			}
			// With an empty authority no routes are added, so the URI methods match nothing while
			// background tasks still run.
			String authority = Util.getAuthority(BeldedorBaseSdk.getContext());
			if (!TextUtils.isEmpty(authority)) {
				URI_MATCHER.addURI(authority, TABLES[URI_SEND_EVENT], URI_SEND_EVENT);
				URI_MATCHER.addURI(authority, TABLES[URI_FILE_DATA], URI_FILE_DATA);
				URI_MATCHER.addURI(authority, TABLES[URI_TEST_DATA], URI_TEST_DATA);
			}

			mOpenHelper = new ChannelDatabaseHelper(BeldedorBaseSdk.getContext());
			initHandler();
			// 进来监听一下网络
			initReceiver();
			// The Handler must exist before this call, since scheduleMessage silently drops
			// messages while mHandler is null.
			scheduleMessage(MESSAGE_EVT_INIT, 50);
			isOnCreate = true;
		}
		return isOnCreate;
	}
}

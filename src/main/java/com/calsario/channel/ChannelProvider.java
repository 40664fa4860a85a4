/*
 * Stores analytics events and key/value settings in a local SQLite database behind a content
 * provider, and uploads the events from a background handler thread. onCreate registers the two
 * table URIs, opens the database helper, starts the handler thread and posts the init message.
 * Init registers a connectivity receiver, resets send states, fetches the advertising ID, may
 * queue an install report, trims old data and starts a one-minute upload loop. Clients store
 * events through insert, which stamps a computed send time. They trigger work through call, or
 * through an insert that carries a "call" value; both map method names to handler messages. The
 * connectivity receiver and the handler share two waiting flags, which resume uploads and config
 * fetches that were put off while offline.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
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

import com.hola.sdk.HolaAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChannelProvider extends ContentProvider {
	// Provider Constants...

	private static final String TAG = "Channel_Provider";
	/**
	 * Codes returned by URI_MATCHER; each one is also an index into TABLE_NAMES, so their order
	 * must match that array.
	 */
	private static final int URI_EVENT = 0;
	private static final int URI_FILEDATA = 1;
	

	/**
	 * Index 0 is the event table and index 1 the key/value table; these strings must match the
	 * names in DBHelper's CREATE statements.
	 */
	private static final String[] TABLE_NAMES = new String[] { "EventTable", "FileDataTable" };

	
	/**
	 * Static and shared by every instance; routes are added in onCreate only when an authority is
	 * found, otherwise every URI gives NO_MATCH and validateUri returns -1.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	// Retry delays for the install referrer request
	private static final Long[] CYCLE_TIME = { 10000L, 30000L, 30000L , 
			2 * 60000L, 5 * 60000L, 20 * 60000L, 60 * 60000L, 6 * 3600000L, 24 * 3600000L };

	/**
	 * Set when a config fetch found no network, or when the receiver sees that the last fetch is
	 * over a day old; the receiver clears it and posts GET_CONFIG once the network is back.
	 */
	private boolean mWaitNetToGetKeyConfig;
	/**
	 * Set by sendData when no network is found and cleared at the start of every sendData call;
	 * while it is set, the receiver posts SEND_IMMEDIATELY on reconnect.
	 */
	private boolean mWaitNetToSendData;
	private DBHelper mHelper;
	/**
	 * Switched by the call_send_broadcast_enable and call_send_broadcast_disable methods; while
	 * false, sendSdkBroadcast does nothing.
	 */
	private boolean mNeedSendBroadcast = false;
	/**
	 * Parsed "keys" map from the last config response; null until parseKeyConfig succeeds, and
	 * read by call_get_config_cache.
	 */
	private HashMap<String, String> mCacheConfigMap;
	/**
	 * Handler on the "channelSDK" thread; uploads, config fetches and retries run on it one
	 * message at a time.
	 */
	private Handler mHandler = null;

	/**
	 * Base for the scheduled send times of inserted events; set from the corrected clock on the
	 * first event insert in this process and not changed afterwards here.
	 */
	private long mLastSendTime;
	/**
	 * Guards sendInstall so that the install report is queued at most once per process.
	 */
	private boolean mIsSendInstall = false;
	/**
	 * Index into CYCLE_TIME for the next retry; once it reaches the array length of 9, retries
	 * stop.
	 */
	private int mRefferTryCount = 0;
	private BroadcastReceiver mReceiver = null;

	/**
	 * Routes must exist before any query or insert. The handler is created before message 100 is
	 * posted because sendEmptyMessageDelayedP drops messages while mHandler is null.
	 * Initialisation itself runs 50 ms later on the handler thread.
	 */
	@Override
	public boolean onCreate() {
		if (Constants.sOpenLog) {
			LogUtil.v(TAG, "Provider onCreate.....");
		}
		String authority = Util.getAuthority(getContext());
		if (!TextUtils.isEmpty(authority)) {
			URI_MATCHER.addURI(authority, "EventTable", URI_EVENT);
			URI_MATCHER.addURI(authority, "FileDataTable", URI_FILEDATA);
		}
		mHelper = new DBHelper(getContext());
		createHandler();
		createReceiver();
		sendEmptyMessageDelayedP(100, 50);
		return true;

	}

	/**
	 * Public entry that forwards to attachInfo, so code that builds the provider directly can
	 * attach a context and provider info.
	 */
	public void channelAttachInfo(Context context, ProviderInfo info) {
		attachInfo(context, info);
	}
	
	@Override
	public void attachInfo(Context context, ProviderInfo info) {
		if (Constants.sOpenLog) {
			LogUtil.v(TAG, "attachInfo.....");
		}

		super.attachInfo(context, info);
	}
	/**
	 * Trims the event store: when the record count reaches 12000 or more,
	 * ChannelSQL.deleteMoreData is called; below that nothing is deleted. Runs at init and after
	 * each successful config fetch.
	 */
	private void delMoreUselessData(Context context) {
		int size = ChannelSQL.countRecord(context);
		if (Constants.sOpenLog) {
			LogUtil.i(TAG, "delMoreUselessData " + size);
		}
		if (size >= 12000) {
			ChannelSQL.deleteMoreData(context);
		}
	}

	/**
	 * Runs once on the handler thread, through message 100. A failed receiver registration is only
	 * logged, so the provider keeps working without uploads triggered by connectivity changes.
	 */
	private void initSDK() {
		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getContext().registerReceiver(mReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChannelSQL.updateSendToNone(getContext());
		// The advertising ID is fetched at once, and the GET_AD_INFO case then fetches it again
		// every 24 hours.
		sendEmptyMessageDelayedP(GET_AD_INFO, 0);
		// The install report is queued when the promotion check passes or a "receive_reffer" value
		// is stored; sendInstall itself skips it if it was already sent.
		if(ChannelS.getInstance().isApkPromotion(getContext()) || !TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(getContext(), "receive_reffer"))) {
			sendInstall();
		}
		delMoreUselessData(getContext());
		// The first upload runs 5 s after init; the SEND case then reschedules itself every 60 s.
		sendEmptyMessageDelayedP(SEND, 5000L);
	}

	private final static int SEND = 200;
	private final static int GET_CONFIG = 300;
	private final static int GET_UER_ID = 400;
	private final static int APPSFLYER = 500;
	private final static int GET_AD_INFO = 600;
	private final static int SEND_ACCOUNT_LOGIN = 700;
	private static final int SEND_IMMEDIATELY = 900;

	/**
	 * Collapses repeats by message code: any pending message with the same code is removed before
	 * posting, so at most one of each is queued. Example: posting GET_CONFIG at 100 ms while a
	 * 24-hour GET_CONFIG is pending replaces the pending one. Does nothing when mHandler is null.
	 */
	private void sendEmptyMessageDelayedP(int what, long delay) {
		if (mHandler != null) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "sendEmptyMessageDelayed:" + what + ","
						+ delay);
			}
			mHandler.removeMessages(what);
			mHandler.sendEmptyMessageDelayed(what, delay);
		}
	}

	/**
	 * Builds the connectivity receiver only; initSDK registers it and onDestroy unregisters it.
	 */
	private void createReceiver() {
		try {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if (Constants.sOpenLog) {
						LogUtil.d(TAG, "ChannelProvider mReceiver: "
								+ intent.getAction());
					}

					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
							.getAction())) {
						try {
							// Checks whether the config is stale. Example: stored
							// "configResquestTime" 1000 and now 86 402 000 give interval 86 401
							// 000, so 86 400 000 minus the interval is below zero and the flag is
							// set. A stored time of zero or less leaves the flag unchanged.
							if (!mWaitNetToGetKeyConfig) {
								long cur = System.currentTimeMillis();
								String keyConfigData = ChannelSQL.quryKeyConfigData(
										context, "configResquestTime");
								long configTime = Util.parseLong(keyConfigData);
								if (configTime > 0) {
									// Math.max turns a clock that moved backwards into an interval
									// of zero, which never counts as stale.
									long interval = Math
											.max(cur - configTime, 0);
									if (86400000L - interval < 0) {
										mWaitNetToGetKeyConfig = true;
									}
								}
							}

							if (Util.isNetworkAvailable(context)) {
								if (mWaitNetToSendData) {
									// Data goes out after 2 s when a config fetch is also pending,
									// so the fetch posted at 100 ms is handled first.
									sendEmptyMessageDelayedP(SEND_IMMEDIATELY,
											mWaitNetToGetKeyConfig ? 2000 : 100);
								}
								if (mWaitNetToGetKeyConfig) {
									mWaitNetToGetKeyConfig = false;
									sendEmptyMessageDelayedP(GET_CONFIG, 100);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			};
		} catch (Throwable e) {
			LogUtil.w("system.err", e);
			e.printStackTrace();
		}
	}

	/**
	 * Every case runs on this one thread, so blocking network calls made here stall only it. Each
	 * message is wrapped in a catch, so an exception ends only that message.
	 */
	private void createHandler() {
		HandlerThread ht = new HandlerThread("channelSDK");
		ht.start();
		mHandler = new Handler(ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (Constants.sOpenLog) {
						LogUtil.v(TAG,
								"ChannelProvider handle msg what:"
										+ msg.what);
					}
					final Context context = getContext();
					switch (msg.what) {
					// Message 100 is posted from onCreate.
					case 100:
						initSDK();
						break;
					case SEND:
						sendData(context);
						if (Constants.sOpenLog) {
							int size = ChannelSQL.countRecord(context);
							LogUtil.v(TAG,
									"ChannelProvider after size left size:"
											+ size);
						}
						// The upload loop reschedules itself every 60 s whether sendData succeeded
						// or not.
						sendEmptyMessageDelayedP(SEND,
								60000L);
						break;
					case GET_CONFIG:
						boolean isnetok = Util.isNetworkAvailable(context);
						if (Constants.sOpenLog) {
							LogUtil.v(TAG,
									"ChannelProvider GET_CONFIG isnetok:" + isnetok);
						}
						// After a fetch the next one is scheduled a day later. Offline, the flag
						// is set and the receiver posts GET_CONFIG when the network returns.
						if (isnetok) {
							String result = HttpSender.getConfig(context, ChannelS.getInstance()
									.getProductId(context), ChannelS.getInstance().getChannelId(context));
							parseKeyConfig(context, result);
							sendEmptyMessageDelayedP(GET_CONFIG,
									86400000L);
							delMoreUselessData(getContext());
						} else {
							mWaitNetToGetKeyConfig = true;
						}
						break;
					case GET_UER_ID:
						LogUtil.d(TAG, "getUserId called in: "
								+ System.currentTimeMillis());
						getUserId(context);
						break;
					case APPSFLYER:
						LogUtil.d(TAG, "haloAppsFlyer called in: "
								+ System.currentTimeMillis());
						// Failure n, counting from 1, waits CYCLE_TIME[n]. Example: the first
						// failure gives index 1 and a 30 s wait; the ninth failure makes the index
						// 9, equal to the length, and no retry is posted. Success needs no
						// reschedule because "is_send_install" is then stored.
						boolean isSend = sendReffer(context);
						if (!isSend) {
							mRefferTryCount ++;
							if (mRefferTryCount < CYCLE_TIME.length) {
								sendEmptyMessageDelayedP(APPSFLYER, CYCLE_TIME[mRefferTryCount]);
							}
						}
						break;
					case GET_AD_INFO:
						LogUtil.d(TAG, "getAdInfo called in: "
								+ System.currentTimeMillis());
						getAdInfo(context);
						// 24 * 60000 * 60 = 86 400 000 ms, one day; the int product fits without
						// overflow.
						sendEmptyMessageDelayedP(GET_AD_INFO, 24 * 60000 * 60);
						break;
					case SEND_ACCOUNT_LOGIN:
						// The account fields come from stored key/value entries rather than from
						// the message, so they must be saved before call_account_login is invoked.
						String acType = ChannelSQL.quryKeyConfigData(context, "sql_key_account_type");
						String acAccount = ChannelSQL.quryKeyConfigData(context, "sql_key_account_account");;
						String acMobile = ChannelSQL.quryKeyConfigData(context, "sql_key_account_mobile");;
						String acOpenId = ChannelSQL.quryKeyConfigData(context, "sql_key_account_open_id");;
						String acOpenToken = ChannelSQL.quryKeyConfigData(context, "sql_key_account_open_token");;
						String acPlayerId = ChannelSQL.quryKeyConfigData(context, "sql_key_account_player_id");;
						String gameKey = ChannelSQL.quryKeyConfigData(context, "sql_key_account_game_key");;
						boolean send = sendAccountLogin(context, 
								acType, acAccount, acMobile, acOpenId, acOpenToken, acPlayerId, gameKey);
						// A failed send is retried every minute until it succeeds, and every
						// attempt is logged with its outcome.
						if (send) {
							accountLoginAnalysis(context, gameKey, acType, acPlayerId, true);
						} else {
							sendEmptyMessageDelayedP(SEND_ACCOUNT_LOGIN, 1 * 60000);
							accountLoginAnalysis(context, gameKey, acType, acPlayerId, false);
						}
						break;
					case SEND_IMMEDIATELY:
						sendData(context);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Logs an analytics event "GIB" whose M entry is the login method and whose S entry is "1" on
	 * success or "0" on failure.
	 */
	private void accountLoginAnalysis(Context context, String gameKey, String method, String playId, boolean isSuccess) {
		HashMap<String,String> map = new HashMap<String, String>(2);
		map.put("M", method);
		map.put("S", isSuccess ? "1" : "0");
		HolaAnalysis.log(context, "GIB", map);
	}
	
	/**
	 * Returns true only when the server reply is exactly "ok"; it then stores is_send_install = 1,
	 * so sendInstall will not queue the report again. An exception counts as a failure and feeds
	 * the retry ladder.
	 */
	private boolean sendReffer(Context context) {
		boolean ok = false;
		try{
			String result = HttpSender.sendAppsflyer(context);
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendReffer result: " + result);
			}
			if ("ok".equals(result)) {
				ChannelSQL.setFileData(context, "is_send_install", "1");
				ok = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Wraps the user-ID result as a type-4 "_UR" event with an encrypted value and sends it at
	 * once, together with any events that are due.
	 */
	private void sendUserResult(Context context, String result) {
		Event event = new Event();
		event.setType(4);
		event.setDate(System.currentTimeMillis());
		event.setKey("_UR");
		event.setValue(Php2EncryptOperate.encryptStr(result));
		event.setEventNet(Util.getNetwork(context));
		sendData(context, event);
	}

	/**
	 * Expects JSON with success, userId and statusCode. On success it broadcasts the new ID to
	 * this app's own package, saves it, and records is_new_user as "1" when statusCode is 200,
	 * else "0". An empty reply or success=false retries in an hour and records a plain "_UR"
	 * event. A JSON error is only logged and is not retried.
	 */
	@SuppressLint("NewApi")
	private void getUserId(Context context) {
		try {
			String result = HttpSender.getUserId(context);
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObject = new JSONObject(result);
				boolean success = jsonObject.getBoolean("success");
				if (success) {
					String id = jsonObject.getString("userId");
					
					Intent intent = new Intent("com.hola.analysis.action.DEVICE_ID_CHANGE")
					.setPackage(context.getPackageName())
					.putExtra("com.hola.analysis.extra.DEVICE_ID", id);
					context.sendBroadcast(intent);
					
					
					ChannelS.getInstance().setUserId(context, id);
					int statusCode = jsonObject.getInt("statusCode");
					ChannelSQL.setFileData(context, "is_new_user",
							statusCode == 200 ? "1" : "0");
					sendUserResult(context, "success");
				} else {
					sendEmptyMessageDelayedP(GET_UER_ID, 60 * 60000);
					ChannelS.getInstance().onEvent(context, "_UR", "fail");
				}
			} else {
				sendEmptyMessageDelayedP(GET_UER_ID, 60 * 60000);
				ChannelS.getInstance().onEvent(context, "_UR", "error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads one block and deletes those rows by ID only when the server's content field is "ok".
	 * Returns false for an empty list, an empty reply or a malformed reply, and the rows stay in
	 * place.
	 */
	private boolean sendAndUpdateEventStatus(Context context, long curTime,
			boolean needFreq, List<Event> list) {

		boolean success = false;
		int num = list != null ? list.size() : 0;
		if (num > 0) {
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendData size:" + num);
			}
			String todata = getData(list);
			if (!TextUtils.isEmpty(todata)) {
			}

			// Builds the delete clause from the block's event IDs; for example, IDs 3, 7 and 9
			// give "ID IN ( 3,7,9 )".
			StringBuilder sb = new StringBuilder();
			sb.append("ID").append(" IN ( ");
			for (int i = 0; i < num; i++) {
				Event event = list.get(i);
				if (i != 0) {
					sb.append(",");
				}
				sb.append(String.valueOf(event.getId()));
			}
			sb.append(" )");
			String where = sb.toString();
			if (Constants.sOpenLog) {
				LogUtil.i(TAG, "sendData where:" + where);
			}
			boolean updysend = true;
			if (updysend) {
				String result = HttpSender.sendData(context, todata);
				if (!TextUtils.isEmpty(result)) {
					long serverTime = 0;
					try {
						JSONObject jsonObject = new JSONObject(result);
						String response = jsonObject
								.getString("content");
						if (Constants.sOpenLog) {
							LogUtil.i(TAG, "sendData result:" + response);
						}
						if ("ok".equals(response)) {
							success = true;
							serverTime = jsonObject
									.getLong("date");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Sent events are removed and the server time offset is stored
						if (success) {
							int deleteNum = ChannelSQL.deleteSend(
									context, where, null);
							if (Constants.sOpenLog) {
								LogUtil.i(TAG,
										"sendData deleteSend num :" + deleteNum);
							}
							// The stored offset is server time minus local time at deletion.
							// Example: server 1 000 500 and local 1 000 000 store 500 as
							// sql_offset_time.
							long localTime = System.currentTimeMillis();
							// The check-in time is stored only for the block that carried the
							// check-in event, because sendData clears needFreq after the first
							// successful block.
							if (needFreq) {
								ChannelSQL.setFileData(context,
										"checkin_time",
										String.valueOf(localTime));
							}
							// If "date" is missing, getLong throws after success is set, so the
							// rows are still deleted but the previous offset is kept.
							if (serverTime != 0) {
								long correcttime = serverTime - localTime;
								ChannelSQL.setFileData(context,
										"sql_offset_time",
										String.valueOf(correcttime));
							}

						}
					}
				}
			}
		}
		return success;
	}


	/**
	 * Sends the check-in key to this app's own package, and only while the broadcast is enabled.
	 */
	@SuppressLint("NewApi")
	private void sendSdkBroadcast(String key) {
		if (mNeedSendBroadcast) {
			Intent intent = new Intent(
					"com.calsario.channel.SDK_BROADCAST");
			intent.putExtra("KEY", key);
			intent.setPackage(getContext().getPackageName());
			getContext().sendBroadcast(intent);
		}
	}

	/**
	 * Offline, only mWaitNetToSendData is set. Online, a check-in event is added first when the
	 * last check-in is more than 21 600 000 ms (six hours) old and a check-in key exists. The
	 * passed event follows, then the due events from storage.
	 */
	private boolean sendData(Context context, Event sendEvent) {
		boolean success = false;
		try {
			mWaitNetToSendData = false;
			boolean ok = Util.isNetworkAvailable(context);
			if (!ok) {
				mWaitNetToSendData = true;
				if (Constants.sOpenLog) {
					LogUtil.i(TAG,"sendData fail, wait network to be conneted .... ");
				}
			} else {
				if (Constants.sOpenLog) {
					LogUtil.i(TAG, "sendData .... ");
				}
				 List<Event> list = new ArrayList<Event>();
				// curTime uses the server-corrected clock both to select due events and to judge
				// the six-hour check-in gap.
				long offsetT = Util.getCorrectionTime(context);
				long curTime = System.currentTimeMillis() + offsetT;
				int net = Constants.NET_STATE[Util
						.getNetwork(context)];
				List<Event> eventListForSending = ChannelSQL
						.quryEventListForSending(context, curTime, net);
				if (eventListForSending == null) {
					eventListForSending = new LinkedList<Event>();
				}
				boolean needFreq = false;
				String key = null;
				String keyConfigData = ChannelSQL.quryKeyConfigData(context,
						"checkin_time");
				long lasttime = Util.parseLong(keyConfigData);
				if (curTime - lasttime > 21600000L) {
					key = ChannelS.getInstance().getCheckinKey(context);
					if (!TextUtils.isEmpty(key)) {
						needFreq = true;
						long checkinDate = System.currentTimeMillis() + offsetT;
						Event event = new Event();
						event.setType(4);
						event.setDate(checkinDate);
						event.setKey(key);
						event.setValue(Php2EncryptOperate
								.encryptStr(String.valueOf(curTime)));
						event.setEventNet(Util.getNetwork(context));
						list.add(event);
						sendSdkBroadcast(key);
					}
				}
				if (sendEvent != null) {
					list.add(sendEvent);
				}
				// Events are sent in blocks limited by byte size and count
				if (eventListForSending != null
						&& eventListForSending.size() > 0) {
					// byteTotal counts only stored events. An event joins the list while the
					// running total stays below 131 072 bytes and the list holds fewer than 512
					// events. Otherwise the list is sent and that event starts the next block.
					// Example: events of 60 000, 60 000 and 20 000 bytes reach 140 000 on the
					// third, so the first two go out and the third starts a new block at 20 000. A
					// failed block ends the call, and the rest waits for the next run.
					int byteTotal = 0;
					
					// This branch repeats the loop below with per-event logging, so any change
					// must be made in both branches.
					if (Constants.sOpenLog) {
						int ii = 0;
						for (Event event : eventListForSending) {
							ii++;
							byteTotal = byteTotal + event.countBytes();
							LogUtil.v(TAG,
									"sendData list key:" + event.getKey()
											+ " , " + event.getValue());
							if (byteTotal < 131072
									&& list.size() < 512) {
								list.add(event);
							} else {
								LogUtil.i(TAG,
										"sendData num: " + list.size()
												+ ", left num:"
												+ (eventListForSending.size() - ii)
												+ ", size:" + byteTotal);
								byteTotal = 0;
								if (sendAndUpdateEventStatus(context, curTime, needFreq, list)) {
									needFreq = false;
									list.clear();
									// the event that closed the block opens the next one
									list.add(event);
									byteTotal = event.countBytes();
									success = true;
								} else {
									return success;
								}
							}
						 
						}
					} else {
						for (Event event : eventListForSending) {
							byteTotal = byteTotal + event.countBytes();
							if (byteTotal < 131072
									&& list.size() < 512) {
								list.add(event);
							} else {
								byteTotal = 0;
								if (sendAndUpdateEventStatus(context, curTime, needFreq, list)) {
									needFreq = false;
									list.clear();
									// the event that closed the block opens the next one
									list.add(event);
									byteTotal = event.countBytes();
									success = true;
								} else {
									return success;
								}
							}
						}
					}
				}
				// ！！ 最后一块发送
				if (list != null && list.size() > 0) {
					// Whatever remains goes out as the final block, including a lone check-in or
					// passed event when no stored events are due; if it fails, the rows stay for
					// the next run.
					if (sendAndUpdateEventStatus(context, curTime, needFreq, list)) {
						list.clear();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Overload used by the SEND and SEND_IMMEDIATELY cases, with no extra event.
	 */
	private boolean sendData(Context context) {
		return sendData(context, null);
	}

	/**
	 * Returns false for an empty, null or literal "null" response without touching storage.
	 * Otherwise the request time is saved before parsing, so even a malformed body resets the
	 * one-day staleness clock. Stored events are deleted for each key whose value Util.getOpen
	 * reports as closed.
	 */
	private boolean parseKeyConfig(Context context, String config) {
		if (Constants.sOpenLog) {
			LogUtil.d(TAG, "config:" + config);
		}
		if (!TextUtils.isEmpty(config) && !"null".equals(config)) {
			try {
				ChannelSQL.setFileData(context,
						"configResquestTime", String.valueOf(System
								.currentTimeMillis()));
				JSONObject jsonObject = new JSONObject(config);
				String ver = jsonObject
						.optString("config_ver");
				String keys = jsonObject.optString("keys");
				if (Constants.sOpenLog) {
					LogUtil.d(TAG, "ver:" + ver);
					LogUtil.d(TAG, "keys:" + keys);
				}
				ChannelSQL.setFileData(context, "sql_config_ver", ver);
				ChannelSQL.setFileData(context, "sql_keys", keys);
				HashMap<String, String> hm = Util.parserToHashMap(keys);
				mCacheConfigMap = hm;
				Iterator<Map.Entry<String, String>> it = hm.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> m = it.next();
					boolean isOpen = Util.getOpen(m.getValue());
					if (!isOpen) {
						String key = m.getKey();
						ChannelSQL.deleteByKey(context, key);
					}
				}
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Joins each event, formatted by Util.getDataFormat with the stored "ext_key" value; an empty
	 * list gives "".
	 */
	private String getData(List<Event> eventListForSending) {
		StringBuilder sb = new StringBuilder();
		String extra = ChannelSQL.quryKeyConfigData(getContext(), "ext_key");
		for (Event event : eventListForSending) {
			String dataFormat = Util.getDataFormat(event.getEventNet(),
					event.getType(), event.getDate(), event.getKey(),
					event.getValue(), extra);
			sb.append(dataFormat);
		}
		return sb.toString();

	}

	/**
	 * Runs a plain query on the mapped table; it returns null for an unmatched URI or when the
	 * query throws.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int n = validateUri(uri);
		Cursor c = null;
		if (n >= 0 && n <= TABLE_NAMES.length) {
			String tableName = TABLE_NAMES[n];
			SQLiteDatabase db = mHelper.getReadableDatabase();
			if (db == null) {
				return null;
			}
			try {

				c = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * An insert with a "call" value is not stored: callMethod runs the method with no argument,
	 * and null is returned. Event rows get a computed shoudSendTime. The result is the URI with
	 * the new row ID appended, or null when no row was inserted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int n = validateUri(uri);
		Uri insertUri = null;
		if (n >= 0 && n <= TABLE_NAMES.length) {
			if (values.containsKey("call")) {
				String method = values.getAsString("call");
				callMethod(method, null);
			} else {
				String tableName = TABLE_NAMES[n];
				SQLiteDatabase db = mHelper.getWritableDatabase();
				if (db == null) {
					return null;
				}
				try {
					if (n == URI_EVENT) {
						if (mLastSendTime == 0) {
							long offsetT = Util.getCorrectionTime(getContext());
							mLastSendTime = System.currentTimeMillis() + offsetT;
						}
						long period = values.getAsLong("time");
						long difx = 0;
						long shouldSendTime = 0;
						// Round the send time up to the next full period since the last send
						if(period > 0){
							difx  = System.currentTimeMillis() - mLastSendTime;
							// Rounds up to the next whole period after mLastSendTime. Example:
							// last send 1 000 000, now 1 250 000, period 100 000 give difx = (2 +
							// 1) × 100 000 = 300 000 and a send time of 1 300 000. A period of
							// zero or less leaves shoudSendTime at 0.
							difx = (Math.max(difx, 0) / period + 1) * period;
							shouldSendTime = mLastSendTime + difx ;
						}
						LogUtil.d(TAG, "SHOULD_SEND_TIME period " + period + ",difx " + difx);
						values.put("shoudSendTime", shouldSendTime);
					} 

					long rawId = db.insert(tableName, "_id", values);
					if (rawId > 0) {
						insertUri = uri.buildUpon().appendPath(String.valueOf(rawId)).build();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return insertUri;
	}

	/**
	 * Returns the number of rows deleted; an unmatched URI or an error gives 0.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int d = 0;
		int n = validateUri(uri);
		if (n >= 0 && n <= TABLE_NAMES.length) {
			String tableName = TABLE_NAMES[n];
			SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db == null) {
				return 0;
			}
			try {

				d = db.delete(tableName, selection, selectionArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * Returns the number of rows updated; an unmatched URI or an error gives 0.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int u = 0;
		int n = validateUri(uri);
		if (n >= 0 && n <= TABLE_NAMES.length) {
			String tableName = TABLE_NAMES[n];
			SQLiteDatabase db = mHelper.getWritableDatabase();
			if (db == null) {
				return 0;
			}
			try {
				u = db.update(tableName, values, selection, selectionArgs);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return u;
	}

	/**
	 * Returns the match code, or -1 when nothing matches, the code is out of range or the matcher
	 * throws.
	 */
	private int validateUri(Uri uri) {
		try {
			int n = URI_MATCHER.match(uri);
			if (n < 0 || n >= TABLE_NAMES.length * 2)
				return -1;
			return n;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * callMethod runs first for its side effects, and any Bundle it returns takes priority over
	 * the base class result.
	 */
	@SuppressLint("NewApi")
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle c = callMethod(method, arg);
		Bundle p = super.call(method, arg, extras);
		if (c != null) {
			return c;
		} else {
			return p;
		}
	}

	/**
	 * Maps method names to handler messages and ignores unknown names. Only call_get_config_cache
	 * with a loaded cache returns a Bundle, whose "value" may be null for an unknown key. Config
	 * fetches are skipped while waiting for the network, because the receiver will post one.
	 */
	private Bundle callMethod(String method, String arg) {
		if (Constants.sOpenLog) {
			LogUtil.d(TAG,
					"ChannelProvider callMethod:" + method);
		}
		if ("call_get_key_config".equals(method)) {
			if(!mWaitNetToGetKeyConfig){
				sendEmptyMessageDelayedP(GET_CONFIG, 100);
			}
		} else if ("call_user_id".equals(method)) {
			sendEmptyMessageDelayedP(GET_UER_ID, 100);
		} else if ("call_appsflyer".equals(method)) {
			sendInstall();
		} else if ("call_account_login".equals(method)) {
			mHandler.removeMessages(SEND_ACCOUNT_LOGIN);
			sendEmptyMessageDelayedP(SEND_ACCOUNT_LOGIN, 100);
		} else if ("call_send_immediately".equals(method)) {
			sendEmptyMessageDelayedP(SEND_IMMEDIATELY, 100);
		} else if ("call_get_config_cache".equals(method)) {
			if (mCacheConfigMap != null) {
				String v = mCacheConfigMap.get(arg);
				Bundle b = new Bundle();
				b.putString("value", v);
				return b;
			}else if(!mWaitNetToGetKeyConfig){
				sendEmptyMessageDelayedP(GET_CONFIG, 100);
			}
		} else if ("call_send_broadcast_enable".equals(method)) {
			mNeedSendBroadcast = true;
		} else if ("call_send_broadcast_disable".equals(method)) {
			mNeedSendBroadcast = false;
		}
		return null;
	}

	private boolean sendAccountLogin(final Context context, String acType,
			String acAccount, String acMobile, String acOpenId,
			String acOpenToken, String acPlayerId, final String gameKey) {
		return HttpSender.sendAccountLogin(context, 
				acType,
				 acAccount,
				 acMobile,
				 acOpenId,
				 acOpenToken,
				  acPlayerId,
				  gameKey
			);
	}

	/**
	 * Queues the install report 10 s later, unless it was already queued in this process or
	 * "is_send_install" is stored as 1.
	 */
	void sendInstall() {
		String saveData = ChannelSQL.quryKeyConfigData(getContext(),
				"is_send_install");
		boolean isAlreadySent = Util.parseInt(saveData) == 1;
		if (!mIsSendInstall && !isAlreadySent) {
			if (Constants.sOpenLog) {
				LogUtil.v(TAG, "sendInstall.........");
			}
			mIsSendInstall = true;
			sendEmptyMessageDelayedP(APPSFLYER, 10 * 1000);
		}
	}

	/**
	 * Runs on an AsyncTask thread, not on the handler. Any failure stores -1 as the opt-out state
	 * instead of 0 or 1.
	 */
	@SuppressLint("NewApi")
	public void getAdInfo(final Context context) {
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient
							.getAdvertisingIdInfo(context);
					final String id = adInfo.getId();
					final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
					final int optOutEnabled = isLAT ? 1 : 0;
					LogUtil.d(TAG, "getAdInfo return in: "
							+ System.currentTimeMillis());
					if (Constants.sOpenLog) {
						LogUtil.v(TAG, "getAdInfo advertisingId:" + id);
						LogUtil.v(TAG, "getAdInfo optOutEnabled:"
								+ optOutEnabled);
					}

					ChannelS.getInstance().setAdvertisingId(context, id);
					ChannelS.getInstance().setOptOutEnabled(context,
							optOutEnabled);
				} catch (Exception e) {
					LogUtil.w(TAG, "getAdInfo err:" + e);
					ChannelS.getInstance().setOptOutEnabled(context, -1);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Unregisters the receiver, cancels the listed pending messages, then drops the handler and
	 * closes the database; after this, sendEmptyMessageDelayedP does nothing.
	 */
	public void onDestroy() {
		getContext().unregisterReceiver(mReceiver);
		mReceiver = null;
		mHandler.removeMessages(GET_CONFIG);
		mHandler.removeMessages(APPSFLYER);
		mHandler.removeMessages(SEND);
		mHandler.removeMessages(GET_AD_INFO);
		mHandler.removeMessages(GET_UER_ID);
		mHandler.removeMessages(100);
		mHandler = null;
		mHelper.close();
		mHelper = null;
	}

	/**
	 * Fresh installs get every column from createTables. Older databases gain eventNet when below
	 * version 2 and shoudSendTime when below version 3, through onUpgrade.
	 */
	private class DBHelper extends SQLiteOpenHelper {
		private static final int DATABASE_VERSION = 3;
		private static final String DATABASE_NAME = "channelTable.db";

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			if (Constants.sOpenLog) {
				LogUtil.d(TAG,
						"ChannelProvider DBHelper new......");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG,
						"ChannelProvider DBHelper onCreate......");
			}
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG,
						"ChannelProvider DBHelper onUpgrade......");
			}

			// The steps are cumulative, so a version 1 database gets both columns in order.
			if (oldVersion < 2) {
				db.execSQL("ALTER TABLE " + "EventTable" + " ADD COLUMN "
						+ "eventNet"
						+ " INT DEFAULT(0) ");
			}
			if (oldVersion < 3) {
				db.execSQL("ALTER TABLE " + "EventTable" + " ADD COLUMN "
						+ "shoudSendTime"
						+ " INTEGER DEFAULT(0) ");
			}
		}

		private void createTables(SQLiteDatabase db) {
			creatEventTabel(db);
			createFileDataTabel(db);

		}

		private void creatEventTabel(SQLiteDatabase db) {
			// ID is the key used by the IN clause in sendAndUpdateEventStatus; net defaults to 9
			// and sendState to 0.
			db.execSQL("CREATE TABLE if NOT EXISTS " + "EventTable" + " ("
					+ "ID"
					+ " INTEGER PRIMARY KEY, "
					+ "eventNet"
					+ " INTEGER DEFAULT 0, "
					+ "eventType"
					+ " INTEGER DEFAULT 0, "
					+ "date"
					+ " INTEGER DEFAULT 0, "
					+ "shoudSendTime"
					+ " INTEGER DEFAULT 0, "
					+ "key"
					+ " TEXT, "
					+ "value"
					+ " TEXT, "
					+ "time"
					+ " INTEGER DEFAULT 0, "
					+ "net" + " INTEGER DEFAULT 9, "
					+ "sendState"
					+ " INTEGER DEFAULT 0 "
					+ ")");
		}

		private void createFileDataTabel(SQLiteDatabase db) {
			// Plain key/value table with no unique constraint on key.
			db.execSQL("CREATE TABLE if NOT EXISTS " + "FileDataTable" + " ("
					+ "_id"
					+ " INTEGER PRIMARY KEY, "
					+ "key" + " TEXT, "
					+ "value" + " TEXT )");
		}

	}

}

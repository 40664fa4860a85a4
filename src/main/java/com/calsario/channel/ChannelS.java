/*
 * Keeps a product's channel, version, user, advertising, check-in and promotion settings, caching
 * each in a field and persisting it through ChannelSQL key/value storage; most getters return the
 * field and fall back to storage when it is empty. Requests to another component go through
 * call(), which inserts a row holding a "call" entry into the "FileDataTable" content URI. Login
 * updates and the onEvent overloads are posted to one lazily created background HandlerThread, so
 * they run in post order off the caller's thread. Each posted event looks up a per-key config, is
 * dropped when that config is not open, has its payload encrypted, and is stored through
 * ChannelSQL.insertEvent. Promotion status combines a parse of the stored install referrer with a
 * stored package flag.
 */
package com.calsario.channel;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.hola.sdk.HolaAnalysis;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used as a lazily created singleton through getInstance; all state lives in instance fields
 * mirrored in ChannelSQL storage.
 */
@SuppressLint("NewApi") public class ChannelS {
	private static final String TAG = "Channel_ChannelS";

	/**
	 * Overwritten by setOptOutEnabled and getOptOutEnabled; the getter always reloads it from
	 * storage, so this initial value is never returned.
	 */
	private int mOptOutEnabled = -2;
	
    private static ChannelS sInstance ;
    
    /**
     * Stored under the key "prodouctId"; reads and writes must use that exact key.
     */
    private String mProductId;
    private String mChannelId;
    private String mCheckinKey;
    
    private String mUserId;

    private String mAdvertisingId;
    
    /**
     * Zero means "not loaded yet" to getVersionCode, which then consults storage and
     * Util.getVersionCode.
     */
    private int mVersionCode;
    
    
    /**
     * Refreshed from the stored "is_promotion_package" flag by isApkPromotion, so it can lag
     * storage until that runs.
     */
    private boolean mIsPromotionPackage = false;
    private String mPromotionId;
    private String mPromotionSubc;
    
    /**
     * Written under "sql_key_account_type" by the matching login method before the login call is
     * sent.
     */
    static final String LOGIN_TYPE_GUEST = "guest";
    static final String LOGIN_TYPE_FACEBOOK = "facebook";
    static final String LOGIN_TYPE_TWITTER = "twitter";
    static final String LOGIN_TYPE_PORTAL = "portal";
    
    /**
     * Only one listener is held; registering another replaces it.
     */
    HolaAnalysis.GetUerIdListener mGetUerIdListener;
    
    /**
     * Stays null until initHandler runs; every posting method calls initHandler first.
     */
    private Handler mHandler = null;
	/**
	 * Starts the worker thread and persists the ids before sending any call, so the receiving
	 * component can read them. A user id request is sent only when none is stored; the key config
	 * request is sent on every init.
	 */
	public void init(final Context context, String productId, String channel, int versionCode) {
		LogUtil.v(TAG, "init.....");
		initHandler();
		setProductId(context, productId);
		setChannelId(context, channel);
		setVersionCode(context, versionCode);

		if (TextUtils.isEmpty(ChannelSQL.quryKeyConfigData(context, "userId"))) {
			call(context, "call_user_id");
		}
		
		
		call(context, "call_get_key_config");
	}
	
	/**
	 * Idempotent: once mHandler exists no further thread is started, so all posted work shares one
	 * queue and runs in post order.
	 */
	private void initHandler() {
		if (mHandler == null ) {
			HandlerThread handlerThread = new HandlerThread("ChannelS");
			handlerThread.start();
			mHandler =  new Handler(handlerThread.getLooper());
		}
	}
	/**
	 * The id and sub-channel are stored before the flag because setIsPromotionPackage may emit a
	 * "D1" event built from getPromotionId, which then carries the new id.
	 */
	public void setPromotion(Context context, boolean isPromotionPackage, String promotionId,
			String promotionSubc) {
		setPromotionId(context, promotionId);
		setPromotionSubc(context, promotionSubc);
		setIsPromotionPackage(context, isPromotionPackage);
	}
	
	public void setDebug(boolean enabled) {
		Constants.sOpenLog = enabled;
	}

	/**
	 * Runs the listener on the caller's thread right after persisting, so the listener can read
	 * the stored id.
	 */
	void setUserId(final Context context, String userId) {
		this.mUserId = userId;
		ChannelSQL.setFileData(context, "userId", userId);
		if (mGetUerIdListener != null) {
			mGetUerIdListener.onSuccess(userId);
		}
	}
	
	/**
	 * Because mVersionCode starts at 0, the first call with a nonzero code always writes;
	 * repeating the same code skips the write.
	 */
	private void setVersionCode(final Context context, int versionCode) {
		if (versionCode != mVersionCode) {
			mVersionCode = versionCode;
			ChannelSQL.setFileData(context, "version_code", String.valueOf(versionCode));
		}
	}
	
	/**
	 * Fallback chain is field, then stored "version_code", then Util.getVersionCode. For example,
	 * with the field at 0 and "42" stored, 42 is parsed, cached and returned.
	 */
	public int getVersionCode(final Context context) {
		if (mVersionCode != 0) {
			return mVersionCode;
		}
		String versionCode = ChannelSQL.quryKeyConfigData(context, "version_code");
		if (!TextUtils.isEmpty(versionCode)) {
			mVersionCode = Util.parseInt(versionCode);
		} else {
			mVersionCode = Util.getVersionCode(context);
		}
		return mVersionCode;
	}

	/**
	 * productId must be non-null because equals is called on it; an unchanged value skips the
	 * storage write.
	 */
	private void setProductId(final Context context, String productId) {
		if (productId.equals(mProductId)) {
			return;
		}
		this.mProductId = productId;
		ChannelSQL.setFileData(context, "prodouctId", productId);
	}
	/**
	 * When both field and storage are empty, every call repeats the storage read.
	 */
	public String getProductId(final Context context) {
		if (!TextUtils.isEmpty(mProductId)) {
			return mProductId;
		}
		mProductId = ChannelSQL.quryKeyConfigData(context, "prodouctId");
		return mProductId;
	}
	
	private void setChannelId(final Context context, String channelId) {
		if (channelId.equals(mChannelId)) {
			return;
		}
		this.mChannelId = channelId;
		ChannelSQL.setFileData(context, "channelId", channelId);
	}

	/**
	 * Any exception from the insert is caught and discarded, so a failed request returns without
	 * any signal to the caller.
	 */
	void call(Context context, String call) {
		try {
			ContentValues value = new ContentValues();
			value.put("call", call);
			context.getContentResolver().insert(Util.getUri(context, "FileDataTable"), value);
		} catch (Exception e) {
		}
	}
	public  void setNeedSendBroadcast(Context context, boolean needSend) {
		call(context, needSend?"call_send_broadcast_enable":"call_send_broadcast_disable");
	}
	
	/**
	 * 游客登录
	 * 
	 * @param userId
	 */
	public void guestLogin(final Context context, final String userId) {
		// Posting keeps the account writes and the login call in order with earlier queued work.
		// Open id and open token are cleared to "" for guests.
		initHandler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
			// All four account fields are written before "call_account_login" so the receiver sees
			// the complete new account.
			ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
			ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_GUEST);
			ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
			ChannelSQL.setFileData(context, "sql_key_account_open_token", "");
			call(context, "call_account_login");
		}});
	}

	/**
	 * Facebook 登录
	 * 
	 * @param userId
	 * @param facebookId
	 * @param facebookAppId
	 */
	public void facebookLogin(final Context context, final String userId, final String facebookId, final String facebookAppId) {
		// The open token is set to facebookAppId, and the open id is cleared to "".
		initHandler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
			ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
			ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_FACEBOOK);
			ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
			ChannelSQL.setFileData(context, "sql_key_account_open_token", facebookAppId);
			call(context, "call_account_login");
		}});
	}

	/**
	 * Twitter 登录
	 * 
	 * @param userId
	 * @param twitterJson
	 */
	public void twitterLogin(final Context context, final String userId, final String twitterJson) {
		// The raw twitterJson string is stored as the open token.
		initHandler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
			ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
			ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_TWITTER);
			ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
			ChannelSQL.setFileData(context, "sql_key_account_open_token", twitterJson);
			call(context, "call_account_login");
		}});
		
	}

	/**
	 * 官网登录
	 * 
	 * @param userId
	 * @param portalId
	 */
	public void portalLogin(final Context context,final String userId, final String portalId) {
		// The portal id is stored as the open token, with the open id cleared.
		initHandler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
			ChannelSQL.setFileData(context, "sql_key_account_game_key", userId);
			ChannelSQL.setFileData(context, "sql_key_account_type", LOGIN_TYPE_PORTAL);
			ChannelSQL.setFileData(context, "sql_key_account_open_id", "");
			ChannelSQL.setFileData(context, "sql_key_account_open_token", portalId);

			call(context, "call_account_login");
		}});
	}
	
    /**
     * Unlike the other getters, this reads storage on every call; the cached field is used only
     * when the stored value is empty.
     */
    String getChannelId(Context context) {
    	String channel = ChannelSQL.quryKeyConfigData(context, "channelId");
		if (!TextUtils.isEmpty(channel)) {
			mChannelId = channel;
		}
		return mChannelId;
	}
	
    public static ChannelS getInstance() {
    	if (sInstance == null) {
    		sInstance = new ChannelS();
    	}
        return sInstance;
    }	
    
    /**
     * Runs on the caller's thread instead of the worker queue, counting the key against
     * Util.getDate; an empty key is ignored.
     */
    public void onCountEvent(final Context context, final String key) {
    	LogUtil.d(TAG, "onCountEvent:" + key);
    	if (TextUtils.isEmpty(key)) {
			return;
		}
		final long date = Util.getDate();
		ChannelSQL.addCount(context,key, date);
    }
    /**
     * Records an event with no payload and type 3.
     */
    public void onEvent(final Context context, final String key) {
		onEvent(context, key, "", 3);
	}

	/**
	 * Same path with a payload and type 4.
	 */
	public void onEvent(final Context context, final String key, final String fromContent) {
		onEvent(context, key, fromContent, 4);
	}
	
	/**
	 * Decrypts only for logging; nothing is returned, and the result is logged only while sOpenLog
	 * is on.
	 */
	public void deencryptByte( String fromContent) {
		String result = Php2EncryptOperate.deencryptByte(fromContent);
		if (Constants.sOpenLog) {
			LogUtil.d(TAG, "deencryptByte:" + result);
		}
	}
	/**
	 * Shared worker for the string overloads; everything runs on the handler thread, and any
	 * exception is printed and the event dropped.
	 */
	private void onEvent(final Context context,final String key, final String fromContent, final int type) {
		initHandler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		
		try {
			if (Constants.sOpenLog) {
				LogUtil.d(TAG, "onEvent:" + key + "," + fromContent + "," + type);
			}
			if (TextUtils.isEmpty(key)) {
				return;
			}
			String jsonString = null;
			// On Honeycomb and later the config comes from ContentResolver.call with method
			// "call_get_config_cache" and the key as argument, reading "value" from the returned
			// Bundle; older releases parse the stored "sql_keys" into a map and look the key up.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	           Bundle bundle = context.getContentResolver().call(Util.getUri(context, "FileDataTable"), "call_get_config_cache", key, null);
	           if (bundle != null) {
	        	   jsonString = bundle.getString("value");
	           }
			} else {
				String mKeys = ChannelSQL.quryKeyConfigData(context, "sql_keys");
				HashMap<String, String> maps = Util.parserToHashMap(mKeys);
				jsonString = maps.get(key);
			}
			// Stays null when no config exists for the key, and is passed to the Util helpers as
			// null.
			JSONObject jsonObject = null;
			if (jsonString != null) {
				jsonObject = new JSONObject(jsonString);
			}
			boolean open = Util.getOpen(jsonObject);
			if (!open) {
				return;
			}
			long sendTime = Util.getSendTime(jsonObject);
			int sendNet = Util.getNet(jsonObject);
			long correctionTime = Util.getCorrectionTime(context);
			// Timestamps are shifted by the stored correction: at 1,000,000 ms with a correction
			// of -500 the event is stored at 999,500.
			long insertTime = System.currentTimeMillis() + correctionTime;
			String content = "";
			if (!TextUtils.isEmpty(fromContent)) {
				// Payloads over 10240 characters are dropped entirely rather than truncated; an
				// empty payload is stored as "" without encryption.
				if (fromContent.length() > 10240) {
					return;
				}
				content = Php2EncryptOperate.encryptStr(fromContent);
				// An empty encryption result also drops the event.
				if (TextUtils.isEmpty(content)) {
					return;
				}
			}
			ChannelSQL.insertEvent(context,insertTime, key, content, sendTime, type, sendNet);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}});
	}
	/**
	 * Wraps the single map in a list so it takes the list path and is stored with type 5.
	 */
	public void onEvent(Context context, String key, Map<String, String> fromContent) {
		List<Map<String, String>> fromValue = new ArrayList<Map<String, String>>();
		fromValue.add(fromContent);
		onEvent(context, key, fromValue);
	}
	/**
	 * Differs from the string path in that the key check and correction time run outside the try,
	 * and the maps are serialized by Util.getStringByMaps before the length check.
	 */
	public void onEvent(final Context context, final String key, final List<Map<String, String>> fromContent) {
		initHandler();
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
			if (TextUtils.isEmpty(key)) {
				return;
			}
			
			long correctionTime = Util.getCorrectionTime(context);
			long insertTime = System.currentTimeMillis() + correctionTime;
			String content = "";
			try {
				String jsonString = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					Bundle bundle = context.getContentResolver().call(
							Util.getUri(context, "FileDataTable"),
							"call_get_config_cache", key, null);
					if (bundle != null) {
						jsonString = bundle.getString("value");
					}
				} else {
					String mKeys = ChannelSQL.quryKeyConfigData(context,
							"sql_keys");
					HashMap<String, String> maps = Util.parserToHashMap(mKeys);
					jsonString = maps.get(key);
				}
				JSONObject jsonObject = null;
				if (jsonString != null) {
					jsonObject = new JSONObject(jsonString);
				}
				boolean open = Util.getOpen(jsonObject);
				if (!open) {
					return;
				}
				long sendTime = Util.getSendTime(jsonObject);
				int sendNet = Util.getNet(jsonObject);
				String fromValue = Util.getStringByMaps(fromContent);
				if (Constants.sOpenLog) {
					LogUtil.d(TAG, "onEvent:" + key + "," + fromValue + ","
							+ 5);
				}
				// An empty serialization stores "" rather than dropping the event.
				if (TextUtils.isEmpty(fromValue)) {
					content = "";
				} else {
					if (fromValue.length() > 10240) {
						return;
					}
					content = Php2EncryptOperate.encryptStr(fromValue);
					if (TextUtils.isEmpty(content)) {
						return;
					}
				}
				ChannelSQL.insertEvent(context, insertTime, key, content,
						sendTime, 5, sendNet);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}});
	}


	/**
	 * Written synchronously on the caller's thread, unlike the events.
	 */
	public void setExtra(Context context, Map<String, String> fromContent) {
		String ext = Util.getStringByMap(fromContent);
		ChannelSQL.setFileData(context, "ext_key", ext);
	}
	
	/**
	 * Calls back immediately when an id is already cached, so late registrants still receive it.
	 */
	public void registGetUserIdListener(HolaAnalysis.GetUerIdListener listener) {
		this.mGetUerIdListener = listener;
		if (listener != null && !TextUtils.isEmpty(mUserId)) {
			listener.onSuccess(mUserId);
		}
	}
	/**
	 * When no id is cached or stored, posts "call_user_id" and returns the empty value now; the id
	 * arrives later through setUserId and the registered listener.
	 */
	public String getUserId(final Context context) {
		if (!TextUtils.isEmpty(mUserId)) {
			return mUserId;
		}
		mUserId = ChannelSQL.quryKeyConfigData(context, "userId");
		if (TextUtils.isEmpty(mUserId)) {
			initHandler();
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
			
				call(context, "call_user_id");
			}});
		}
		return mUserId;
	}
	/**
	 * Fixed constant, independent of stored state.
	 */
	public int getSDKVersion() {
		return 1038;
	}
	String getCheckinKey(Context context) {
		if (!TextUtils.isEmpty(mCheckinKey)) {
			return mCheckinKey;
		}
		mCheckinKey = ChannelSQL.quryKeyConfigData(context, "checkin_key");
		return mCheckinKey;
	}
	void setAdvertisingId(final Context context, String advertisingId) {
		mAdvertisingId= advertisingId;
		ChannelSQL.setFileData(context, "advertising_id", advertisingId);
	}
	public String getAdvertisingId(Context context) {
		if (!TextUtils.isEmpty(mAdvertisingId)) {
			return mAdvertisingId;
		} 
		mAdvertisingId = ChannelSQL.quryKeyConfigData(context, "advertising_id");
		return mAdvertisingId;
	}
	
	public void setCheckinKey(final Context context, String key) {
		mCheckinKey = key;
		ChannelSQL.setFileData(context, "checkin_key", key);
	}
	
	void setOptOutEnabled(final Context context, int enabled) {
		mOptOutEnabled = enabled;
		ChannelSQL.setFileData(context, "optoutenabled", String.valueOf(enabled));
	}
	 /**
	  * Always reads storage and overwrites the field, so values written elsewhere are picked up.
	  */
	 int getOptOutEnabled(final Context context) {
		 int enabled = Util.parseInt(ChannelSQL.quryKeyConfigData(context, "optoutenabled"));
		 mOptOutEnabled = enabled;
		 return mOptOutEnabled;
	 }
	
	private void setPromotionSubc(final Context context, String promotionChannel) {
		this.mPromotionSubc = promotionChannel;
		ChannelSQL.setFileData(context, "promotion_channel", promotionChannel);
	}
	public String getPromotionSubc(final Context context) {
		if (!TextUtils.isEmpty(this.mPromotionSubc)) {
			return this.mPromotionSubc;
		}
		this.mPromotionSubc = ChannelSQL.quryKeyConfigData(context, "promotion_channel");
		return this.mPromotionSubc;
	}
	
	private void setPromotionId(final Context context, String promotionId) {
		this.mPromotionId = promotionId;
		ChannelSQL.setFileData(context, "promotion_id", promotionId);
	}
	public String getPromotionId(final Context context) {
		if (!TextUtils.isEmpty(this.mPromotionId)) {
			return this.mPromotionId;
		}
		this.mPromotionId = ChannelSQL.quryKeyConfigData(context, "promotion_id");
		return this.mPromotionId;
	}
	
	/**
	 * isApkPromotion reads the old stored flag before it is overwritten below. When the flag
	 * changes from 1 to false, a "D1" event with "<promotionId>_<subC>" is sent, where subC is the
	 * second comma-separated part of pid_c. For pid_c "abc,xyz" and id "p1" this gives "p1_xyz";
	 * the default "unknow" has one part and gives "p1_".
	 */
	private void setIsPromotionPackage(final Context context, boolean flag) {
		if (isApkPromotion(context) && !flag) {
			String subC = "";
			String[] strings = getPromoteSubClickId(context).split(",");
			if (strings.length >= 2) {
				subC = strings[1];
			}
			onEvent(context, "D1", getPromotionId(context) + "_" + subC);
		}
		this.mIsPromotionPackage = flag;
		ChannelSQL.setFileData(context, "is_promotion_package", flag?"1":"0");
		// The follow-up call is sent only when the package is marked as a promotion.
		if (mIsPromotionPackage) {
			call(context, "call_appsflyer");
		}
	}
	
	/**
	 * Also updates mIsPromotionPackage as a side effect; any stored value other than 1 counts as
	 * false.
	 */
	boolean isApkPromotion(final Context context) {
		int flag = Util.parseInt(ChannelSQL.quryKeyConfigData(context, "is_promotion_package"));
		this.mIsPromotionPackage = (flag == 1);
		return this.mIsPromotionPackage;
	}
	
	public String getReffer(final Context context) {
		String referrerString = ChannelSQL.quryKeyConfigData(context, "reffer");
		return URLDecoder.decode(referrerString);
	}
	/**
	 * Splits the decoded referrer on "&" and "=" and checks utm_source and utm_medium.
	 * "utm_source=google-play&utm_medium=organic" gives false, "utm_medium=cpc" gives true, and no
	 * stored referrer gives false. Keys are trimmed but values are not, and pairs without exactly
	 * one "=" are skipped.
	 */
	static boolean isGpPromotion(final Context context) {
		boolean isGpPromotion = false;
		{
			boolean isGpOrganicSource = false;
			boolean isGpOrganicMedium = false;
			boolean hasReferrer = false;

			String referrerString =  ChannelSQL.quryKeyConfigData(context, "reffer");
			
			if (!TextUtils.isEmpty(referrerString)) {
				hasReferrer = true;
				referrerString = URLDecoder.decode(referrerString);
				String[] referrers = referrerString.split("&");
				for (String str : referrers) {
					String[] keyvalue = str.split("=");
					if (keyvalue.length != 2) {
						continue;
					}
					String key = keyvalue[0];
					String value = keyvalue[1];
					if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
						continue;
					}
					if ("utm_source".equals(key.trim())) {
						isGpOrganicSource = isGpOrganicSource(value);
					} else if ("utm_medium".equals(key.trim())) {
						isGpOrganicMedium = isGpOrganicMedium(value);
					}
				}
			}
			// Organic means both parameters matched; a referrer missing either parameter counts as
			// a promotion.
			if (!hasReferrer || (isGpOrganicMedium && isGpOrganicSource)) {
				isGpPromotion = false;
			} else {
				isGpPromotion = true;
			}
		}
		return isGpPromotion;
	}
	/**
	 * Because of short-circuiting, isApkPromotion (and its field refresh) runs only when the
	 * referrer check returns false.
	 */
	public boolean isPromotionPackage(Context context) {
		return isGpPromotion(context) || isApkPromotion(context);
	}
	/**
	 * Both spellings of "not set", with a space or with a plus, count as organic.
	 */
	static boolean isGpOrganicSource(String value) {
		if (value.equals("google-play")) {
			return true;
		}
		if (value.equals("(not set)")) {
			return true;
		}
		if (value.equals("(not+set)")) {
			return true;
		}
		return false;
	}
	
	static boolean isGpOrganicMedium(String value) {
		if (value.equals("organic")) { // 自然搜索
			return true;
		}
		if (value.equals("(not set)")) {
			return true;
		}
		if (value.equals("(not+set)")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns "unknow" when nothing is stored or decoding throws.
	 */
	public String getPromoteSubClickId(final Context context) {
		String pid_c = "unknow";
		try {
			String pid_c_reference = ChannelSQL.quryKeyConfigData(context, "pid_c");
			if (!TextUtils.isEmpty(pid_c_reference)) {
				pid_c = URLDecoder.decode(pid_c_reference);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pid_c;
	}
	
	/**
	 * Reads product, channel and promotion settings from the "pinfo" object of the hola.conf asset.
	 */
	public void getConfig(Context context) {
		// optString yields "" for missing entries, so absent fields leave current values. A
		// missing isPromotion becomes false through optBoolean, and because the flag is set before
		// promotionKey, any "D1" event it triggers uses the previously stored promotion id.
		String configString = Util.loadFromAssetsFile("hola.conf", context.getResources());
		if (!TextUtils.isEmpty(configString)) {
			try {
				JSONObject jsonObject = new JSONObject(configString);
				String pinfoString = jsonObject.optString("pinfo");
				if (!TextUtils.isEmpty(pinfoString)) {
					JSONObject pinfoJsonObject = new JSONObject(pinfoString);
					String productId = pinfoJsonObject.optString("productId");
					if (!TextUtils.isEmpty(productId)) {
						setProductId(context, productId);
					}
					String channelId = pinfoJsonObject.optString("channelId");
					if (!TextUtils.isEmpty(channelId)) {
						setChannelId(context, channelId);
					}
					
					boolean isPromotion = pinfoJsonObject.optBoolean("isPromotion");
					setIsPromotionPackage(context, isPromotion);
					
					String promotionKey = pinfoJsonObject.optString("promotionKey");
					if (!TextUtils.isEmpty(promotionKey)) {
						setPromotionId(context, promotionKey);
					}
					
					String promotionSubC = pinfoJsonObject.optString("promotionSubC");
					if (!TextUtils.isEmpty(promotionSubC)) {
						setPromotionSubc(context, promotionSubC);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

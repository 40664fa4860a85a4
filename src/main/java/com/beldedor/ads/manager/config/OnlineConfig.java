/*
 * Loads, parses and keeps the ad configuration that the rest of the SDK reads, and keeps it
 * current. On start, initConfig parses the config cached in the "online_config" file and then runs
 * a version check; with no cache it fetches the config from the server, and on the first failure
 * it falls back to a bundled default. resolveConfig writes global settings into AdTimingConfig and
 * into public flags here, and rebuilds four maps of per-placement items that the getters return
 * and that the preload and reload paths walk through StrategyFactory. The version check and the
 * config fetch each retry with a doubling delay, and a connectivity receiver resumes them through
 * static pending flags when the network comes back. Ad network names gathered while parsing go to
 * a ConfigAffListener, and storage space is traced on the side.
 */
package com.beldedor.ads.manager.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.helper.FileHelper;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.manager.global.AwsConfig;
import com.beldedor.ads.manager.show.ShowConfig;
import com.beldedor.ads.manager.strategy.StrategyFactory;
import com.beldedor.ads.report.RankManager;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.PrefsStore;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.ads.tool.storage.SdcardSpaceUtil;
import com.beldedor.ads.tool.storage.StorageSpaceUtil;
import com.beldedor.ads.tool.utils.FileReadUtil;
import com.beldedor.ads.wrapper.banner.BannerAd;
import com.beldedor.channel.BeldedorAnalysis;
import com.beldedor.channel.Util;
import com.sm.avid.decode.AvidDecode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineConfig {
	/**
	 * Set true only in the fetch-failure fallback, just before the bundled config is parsed, and
	 * set false before a cached or online parse. While it is true, each resolve method files its
	 * item under "local_default", so the keys become the ad type followed by "_local_default".
	 */
	public static boolean usingDefaultConfig = false;// 是否正在使用默认配置进行解析
	/**
	 * Read in the fetch failure callback: the bundled default is parsed only when this is false,
	 * so a cached or online config that was already parsed is never replaced by the default.
	 */
	private static boolean hasCachedConfig = false;// 是否已经有缓存配置
	/**
	 * Stops fetchOnlineConfig from starting a second request while one is in flight; both the
	 * success callback and the failure callback clear it.
	 */
	private boolean requesting = false;

	/**
	 * The connectivity receiver also clears checkPending after acting on this flag, because a full
	 * fetch replaces the version check.
	 */
	private static boolean onlineFetchPending = false;// 在网络不好需要改网络条件后通过系统的网络广播恢复时，需要设置标志为true，会执行线上配置请求方法
	/**
	 * Stops checkOnlineConfig from sending overlapping version requests. scheduleCheckRetry also
	 * holds it true while a retry waits, so direct calls are skipped during that window.
	 */
	private static boolean checkingVersion = false;// 配置版本检查标志
	private static boolean checkPending = false;// 同理，checkOnlineConfig的判定标志
	/**
	 * Both counts go back to 0 and both delays back to 1 second on success; each retry doubles its
	 * delay, giving waits of 1, 2, 4 … 128 seconds across at most 8 retries.
	 */
	private int checkRetryCount;
	private int checkRetryDelay = 1;// 超时重连延迟时间
	private int configRetryCount;
	private int configRetryDelay = 1;
	/**
	 * The pending retry runnables are kept so that a fresh check or fetch can cancel them with
	 * Helper.removeOnWorkThread before it starts its own request.
	 */
	private Runnable checkRetryTask;
	private Runnable configRetryTask;
	private BroadcastReceiver connectivityReceiver = null;

	/**
	 * The shared instance that getInstance creates on first use.
	 */
	private static OnlineConfig instance;

	/**
	 * The second null test inside the class lock means that two threads racing on first use still
	 * construct only one object.
	 */
	public static OnlineConfig getInstance() {
		if (instance == null) {
			synchronized (OnlineConfig.class) {
				if (instance == null) {
					instance = new OnlineConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * Keys are the ad type, then "_", then the placement id. The banner map holds both BANNER and
	 * RECTANGLE items, told apart by that prefix. resolveConfig assigns a new map to each field
	 * before parsing that section, so code holding an old map reference keeps the old entries.
	 */
	private Map<String, BannerConfigItem> bannerConfigs = new ConcurrentHashMap<String, BannerConfigItem>();
	private Map<String, BootConfigItem> interstitialConfigs = new ConcurrentHashMap<String, BootConfigItem>();
	private Map<String, ExitConfigItem> exitConfigs = new ConcurrentHashMap<String, ExitConfigItem>();
	private Map<String, VideoConfigItem> videoConfigs = new ConcurrentHashMap<String, VideoConfigItem>();

	/**
	 * Receives the ad network names after each parse, and again when a version check finds no new
	 * config.
	 */
	private ConfigAffListener affListener;
	/**
	 * Incremented before every delivery and passed along as the index, so the listener sees 1 on
	 * the first call, 2 on the next, and so on.
	 */
	private int affNameCallCount;

	/**
	 * Listeners fire once: they are drained and removed the next time a banner or rectangle
	 * section finishes parsing.
	 */
	private List<BannerAd.BannerConfigLoadListener> bannerLoadListeners = new ArrayList<BannerAd.BannerConfigLoadListener>();

	/**
	 * Reset to false at the start of every parse; it becomes true only when the config's
	 * "qxxy_trace_check" value reads as the text "1".
	 */
	public boolean qxxyTraceCheck = false;

	/**
	 * Set from the config's "optimize" key, where only the value 1 turns it on.
	 */
	public boolean optimizeLoading = false;

	/**
	 * An elapsedRealtime stamp of the last preload or reload; 0 means no stamp yet. preloadAds
	 * uses it as a 5-minute throttle.
	 */
	private long lastReloadTime;
	/**
	 * Only a "disable_auto_load" value of 0 or 1 changes this; any other value keeps the current
	 * setting.
	 */
	public boolean autoLoadAds = true;// 默认是自动加载, 根据配置更新
	public boolean disableAbtest = false;
	/**
	 * resolveConfig sets this false while it runs and true in its finally block, so the
	 * connectivity receiver preloads only once a parse has ended, even a failed one.
	 */
	private boolean parsed;
	/**
	 * When true, notifyAffNames passes null to the listener instead of the name list.
	 */
	private boolean disableLoadDexOpt;
	/**
	 * preloaded means preloadIfNeeded has run at least once. preloadPending records a reloadAds
	 * request made before any config had entries, and preloadIfAllowed honours it after the next
	 * parse.
	 */
	public boolean preloaded = false;
	public boolean preloadPending = false;
	/**
	 * Reporting stays disabled until a config sets "disable_app_report" to a value other than 1.
	 */
	public boolean disableAppReport = true;
	public boolean disableAlwaysReport = false;
	/**
	 * A wall-clock millisecond stamp limiting the app-file space trace to once every 10 minutes
	 * per process; it starts at 0, so the first call passes.
	 */
	private long lastSpaceCheckTime;

	/**
	 * The lookup key must carry the type prefix, for example the ad type followed by "_" and the
	 * placement id from the config.
	 */
	public BannerConfigItem getBannerConfig(String name) {
		return bannerConfigs.get(name);
	}

	public void setAffListener(ConfigAffListener listener) {
		this.affListener = listener;
	}

	/**
	 * Synchronised because resolveConfig drains this list from the parse thread.
	 */
	public void addBannerConfigLoadListener(BannerAd.BannerConfigLoadListener bannerLoadListener) {
		synchronized (bannerLoadListeners) {
			bannerLoadListeners.add(bannerLoadListener);
		}
	}

	public BootConfigItem getInterstitialConfig(String name) {
		return interstitialConfigs.get(name);
	}

	public ExitConfigItem getExitConfig(String name) {
		return exitConfigs.get(name);
	}

	public VideoConfigItem getVideoConfig(String name) {
		return videoConfigs.get(name);
	}

	/**
	 * Returns the live map, not a copy; after the next parse the field points to a new map and
	 * this reference goes stale.
	 */
	public Map<String, BootConfigItem> getInterstitialConfigs() {
		return interstitialConfigs;
	}

	/**
	 * The receiver is registered first, so a fetch or check that finds no network can be resumed
	 * by a later connectivity broadcast. The file read and the parse then run off the main thread.
	 */
	public void initConfig() {
		AdsLogger.debug("OnlineConfig initConfig is called");
		registerNetworkReceiver();

		Helper.runOnWorkThread(new Runnable() {
			@Override
			public void run() {
				// 是否有本地保存的配置
				String configs = FileHelper.readFileText(BeldedorAdsSdk.getContext(), "online_config");
				// Runs on every start, but it writes the package list only once, when the file
				// does not yet exist.
				saveLocalAdInfo();

				// Cached path: parse the stored config now so ads can start, then ask the server
				// whether a newer version exists.
				if (!TextUtils.isEmpty(configs)) {
					AdsLogger.debug("有上次缓存的配置，进入解析方法");
					try {
						hasCachedConfig = true;
						usingDefaultConfig = false;// 在线配置是非默认的
						// Cached text is decoded with a null second argument, whereas the bundled
						// default is decoded with the app key. The result is JSON whose "data"
						// string field holds the config that resolveConfig parses.
						String applicationOnlineConfigreplyJson = AvidDecode.decodeTextForString(configs, null);
						JSONObject object = new JSONObject(applicationOnlineConfigreplyJson);
						String data = object.optString("data");
						// The stored dex flag is read before parsing, because resolveConfig may
						// overwrite it. Aff names are delivered from the cache only when the flag
						// was on before the parse; the preload runs either way.
						boolean canLoadDexOpt = canLoadDexOpt();
						List<String> affNames = resolveConfig(data);
						if (canLoadDexOpt) {
							notifyAffNames(affNames);
						}
						preloadIfAllowed();
					} catch (Throwable e) {
						AdsLogger.error(e.getMessage());
						TrackingHelper.build().error("OnlineConfig initConfig log1: " + e.getMessage());
					}
					// resolveConfig may have queued delayCheckTask for the config's ttl. It is
					// cancelled because checkOnlineConfig runs right away, even when parsing
					// threw; only a later resolveConfig call queues it again.
					if (delayCheckTask != null) {
						Helper.removeOnWorkThread(delayCheckTask);
						delayCheckTask = null;
					}
					checkOnlineConfig();
				} else {
					AdsLogger.debug("没有上次缓存的配置");
					// With no cache there is no version to compare, so the full config is
					// requested straight away; if that fails, the flag cleared here lets the
					// failure callback fall back to the bundled default.
					hasCachedConfig = false;
					// 直接请求线上的配置
					fetchOnlineConfig();
				}
				// Both traces run after either branch, on the worker thread.
				traceStorageSpace();
				checkAppFileSpaceAndTrace();
			}
		});
	}

	/**
	 * The trace runs when today's stored count is at most 6 and more than 10 minutes have passed
	 * since the last trace, allowing up to 7 traces a day. Example: a stored "<day>_6" passes,
	 * traces and writes "<day>_7"; the next call reads 7 and stops. It is also called from
	 * checkOnlineConfig.
	 */
	public void checkAppFileSpaceAndTrace() {
		int sendTimes = getAppFileDayTimes();
		long lastCheckTimeDiff = System.currentTimeMillis() - lastSpaceCheckTime;
		AdsLogger.debug("toCheckAppFileSpaceAndTrace sendTimes:" + sendTimes + ", diff:" + lastCheckTimeDiff);
		if (sendTimes <= 6 && lastCheckTimeDiff > 1000 * 60 * 10) {
			lastSpaceCheckTime = System.currentTimeMillis();
			traceAppFilesSpace();
			sendTimes++;
			// The day is the millisecond clock divided by 86,400,000, a whole-day number; the
			// stored text is that day, "_", and the count.
			String now = String.valueOf(System.currentTimeMillis() / 86400000L);
			PrefsStore.putString(BeldedorAdsSdk.getContext(), "KEY_CHECK_APP_FILE_DAY_TIMES", now + "_" + sendTimes);
		}
	}

	/**
	 * Returns 0 when nothing is stored, when the stored day is not today, or when the suffix is
	 * not an integer. Example: with today as 20000, "20000_3" gives 3 and "19999_5" gives 0.
	 */
	private int getAppFileDayTimes() {
		String checkTimeText = PrefsStore.getString(BeldedorAdsSdk.getContext(), "KEY_CHECK_APP_FILE_DAY_TIMES");
		String now = String.valueOf(System.currentTimeMillis() / 86400000L);
		if (!TextUtils.isEmpty(checkTimeText) && checkTimeText.startsWith(now + "_")) {
			try {
				checkTimeText = checkTimeText.substring(now.length() + 1);
				return Integer.parseInt(checkTimeText);
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	/**
	 * Space figures are whole mebibytes from integer division by 1,048,576. Each directory is
	 * reported only if the context returns it, and any exception is only printed.
	 */
	private void traceAppFilesSpace() {
		final Context context = BeldedorAdsSdk.getContext();
		if (context != null) {
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				File dir = context.getFilesDir();
				if (dir != null) {
					params.put("appDir", dir.getAbsolutePath());
					params.put("appUsableSpace", "" + StorageSpaceUtil.getUsableSpace(dir) / (1024 * 1024));
					params.put("appTotalSpace", "" + StorageSpaceUtil.getTotalSpace(dir) / (1024 * 1024));
				}
				dir = context.getExternalFilesDir("");
				if (dir != null) {
					params.put("extDir", dir.getAbsolutePath());
					params.put("extUsableSpace", "" + StorageSpaceUtil.getUsableSpace(dir) / (1024 * 1024));
					params.put("extTotalSpace", "" + StorageSpaceUtil.getTotalSpace(dir) / (1024 * 1024));
				}
				TrackingHelper.build().setKey("_NEW_APP_FILE_SPACE").addParams(params).log();
				AdsLogger.debug("traceAppFilesSpace sendTimes:" + params);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Defaults to true until saveDexOptFlag first stores a value. It is read before and after
	 * parsing because a parse may flip it.
	 */
	public boolean canLoadDexOpt() {
		return PrefsStore.getBoolean(BeldedorAdsSdk.getContext().getApplicationContext(), "can_load_dex_opt", true);
	}

	/**
	 * Used when auto loading is off: it does nothing if auto loading is on or a preload already
	 * ran. Otherwise it preloads now if any config map has entries, or sets preloadPending so the
	 * next parse preloads.
	 */
	public void reloadAds() {
		if (autoLoadAds) {
			return;
		}
		if (preloaded) {
			return;
		}
		if (hasCachedAds()) {
			preloadIfNeeded();
		} else {
			preloadPending = true;
		}
	}

	/**
	 * Checks only the config maps; no loaded ad is inspected.
	 */
	private boolean hasCachedAds() {
		return bannerConfigs.size() > 0 || interstitialConfigs.size() > 0 || exitConfigs.size() > 0 || videoConfigs.size() > 0;
	}

	/**
	 * After each parse, this preloads when auto loading is on, when a preload ran before (so the
	 * new config is used), or when reloadAds left a request pending.
	 */
	private void preloadIfAllowed() {
		if (autoLoadAds || preloaded || preloadPending) {
			preloadIfNeeded();
		}
	}

	/**
	 * A throttled reload of interstitial and video ads at most once every 5 minutes. The first
	 * call with no stamp only sets the stamp, so nothing reloads. Example: stamp at 0, call at 4
	 * min is skipped, call at 6 min reloads and restamps.
	 */
	public void preloadAds() {
		if (interstitialConfigs.size() == 0 && videoConfigs.size() == 0) {
			return;
		}
		// In manual mode this does nothing until reloadAds or another path has preloaded.
		if (!autoLoadAds && !preloaded) {
			return;
		}
		if (lastReloadTime == 0) {
			lastReloadTime = SystemClock.elapsedRealtime();
		}
		if (SystemClock.elapsedRealtime() - lastReloadTime > 1000 * 60 * 5) {
			lastReloadTime = SystemClock.elapsedRealtime();
			Helper.runOnMainThread(reloadRunnable);
		} else {
			AdsLogger.debug("-------------------------------------------");
			AdsLogger.debug("|  reloadRunnable left time(ms): " + (SystemClock.elapsedRealtime() - lastReloadTime));
			AdsLogger.debug("-------------------------------------------");
		}
	}

	/**
	 * Calls load, not preload, on the strategy of every interstitial and video item; exit and
	 * banner items are not reloaded. One throwing strategy stops the remaining items and is
	 * tracked as an error.
	 */
	private Runnable reloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				AdsLogger.debug("-----------------------------------");
				AdsLogger.debug("|   OnlineConfig reloadRunnable   |");
				AdsLogger.debug("-----------------------------------");

				// 插屏广告重新加载
				if (interstitialConfigs != null && interstitialConfigs.size() > 0) {
					Iterator iter1 = interstitialConfigs.values().iterator();
					while (iter1.hasNext()) {
						BootConfigItem object = (BootConfigItem) iter1.next();
						StrategyFactory.getStrategy(object).load(BeldedorAdsSdk.getContext());
					}
				}
				// 视频广告重新加载
				if (videoConfigs != null && videoConfigs.size() > 0) {
					Iterator iter1 = videoConfigs.values().iterator();
					while (iter1.hasNext()) {
						VideoConfigItem object = (VideoConfigItem) iter1.next();
						StrategyFactory.getStrategy(object).load(BeldedorAdsSdk.getContext());
					}
				}
			} catch (Throwable e) {
				AdsLogger.error(e.getMessage());
				TrackingHelper.build().error("OnlineConfig reloadRunnable: " + e.getMessage());
			}
		}
	};

	/**
	 * Posted to the main thread. preloaded is set before iterating, so reloadAds and the receiver
	 * treat the preload as done, and lastReloadTime is stamped so preloadAds waits 5 minutes after
	 * it. Interstitial, exit and video items are preloaded; banner items are not.
	 */
	public void preloadIfNeeded() {
		Helper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				try {
					preloaded = true;
					preloadPending = false;
					lastReloadTime = SystemClock.elapsedRealtime();

					// 插屏广告预加载
					if (interstitialConfigs != null && interstitialConfigs.size() > 0) {
						Iterator iter1 = interstitialConfigs.values().iterator();
						while (iter1.hasNext()) {
							BootConfigItem object = (BootConfigItem) iter1.next();
							StrategyFactory.getStrategy(object).preload(BeldedorAdsSdk.getContext());
						}
					}
					// 退出广告预加载
					if (exitConfigs != null && exitConfigs.size() > 0) {
						Iterator iter1 = exitConfigs.values().iterator();
						while (iter1.hasNext()) {
							ExitConfigItem object = (ExitConfigItem) iter1.next();
							StrategyFactory.getStrategy(object).preload(BeldedorAdsSdk.getContext());
						}
					}
					// 视频广告预加载
					if (videoConfigs != null && videoConfigs.size() > 0) {
						Iterator iter1 = videoConfigs.values().iterator();
						while (iter1.hasNext()) {
							VideoConfigItem object = (VideoConfigItem) iter1.next();
							StrategyFactory.getStrategy(object).preload(BeldedorAdsSdk.getContext());
						}
					}

				} catch (Throwable e) {
					e.printStackTrace();
					AdsLogger.error(e.getMessage());
					TrackingHelper.build().error("OnlineConfig preLoadAds: " + e.getMessage());
				}
			}
		});

	}

	/**
	 * One reusable runnable, so scheduleVersionCheck can remove a queued copy before posting
	 * again.
	 */
	Runnable delayCheckTask;

	/**
	 * The ttl is in milliseconds; a zero or negative ttl, which is what a missing "ttl" key gives,
	 * queues nothing and leaves any earlier task alone. Example: ttl 3600 seconds arrives as
	 * 3,600,000 and runs checkOnlineConfig an hour later.
	 */
	private void scheduleVersionCheck(long ttl) {
		AdsLogger.debug("定时检查配置版本是否有更新，延迟时间：" + ttl);
		if (ttl > 0) {
			if (delayCheckTask == null) {
				// 定时请求版本号判断是否有最新配置
				delayCheckTask = new Runnable() {
					@Override
					public void run() {
						checkOnlineConfig();
					}
				};
			} else {
				// Removing the queued copy keeps at most one delayed check pending.
				Helper.removeOnWorkThread(delayCheckTask);
			}
			Helper.runOnWorkThread(delayCheckTask, ttl);
		}
	}

	/**
	 * Each key of the section is a placement id. In default mode every key maps to
	 * "local_default", so the placements overwrite one another and the last one iterated wins. A
	 * value that is not a JSON object raises an exception, and the catch below drops the remaining
	 * placements and the listener call.
	 */
	private void resolveBannerConfig(AdType adType, JSONObject data, List<String> listFlagsOut) {
		AdsLogger.debug("开始解析" + adType + "广告的配置");
		try {
			Iterator iter = data.keys();
			while (iter != null && iter.hasNext()) {
				BannerConfigItem config = new BannerConfigItem();
				String key = (String) iter.next();
				config.setPlacementId(key);// 设置广告位id
				if (OnlineConfig.usingDefaultConfig) {
					config.setPlacementId("local_default");// 表明是本地默认配置
				}
				JSONObject value = data.optJSONObject(key);
				if (value.has("only_wifi")) {
					config.setOnlyWifi(value.optInt("only_wifi") == 1);
				}

				ShowConfig showConfig = new ShowConfig(config.getPlacementId());
				// Seconds become milliseconds; a missing "delay_show" gives 0.
				showConfig.setDelayShow(value.optInt("delay_show") * 1000);
				config.setShowConfig(showConfig);

				// 广告网络以及广告网络的ID
				JSONArray affs = value.optJSONArray("affs");
				if (affs != null && affs.length() > 0) {
					ArrayList<AffInfo> affList = new ArrayList<AffInfo>();
					for (int i = 0; i < affs.length(); i++) {
						JSONObject aff = (JSONObject) affs.get(i);
						String affName = aff.optString("aff_name");
						String affKey = aff.optString("aff_key");
						int affTtl = aff.optInt("aff_ttl");
						String appKey = aff.optString("app_key");
						String placementId = aff.optString("placement_id");
						String account_id = aff.optString("account_id");
						String apikey = aff.optString("api_key");
						int spotid = aff.optInt("spot_id");
						String appid = aff.optString("app_id");

						// Names are kept unique in first-seen order across all sections; the list
						// is null when the dex flag was off at the start of the parse, and then
						// nothing is collected.
						if (listFlagsOut != null && !listFlagsOut.contains(affName)) {
							listFlagsOut.add(affName);
						}
						AffInfo affInfo = new AffInfo(adType);
						affInfo.affName = affName;
						affInfo.affKey = affKey;
						affInfo.ttl = affTtl * 1000;
						affInfo.json = aff.toString();
						affInfo.placementId = placementId;
						affInfo.appKey = appKey;
						affInfo.accountId = account_id;
						affInfo.apiKey = apikey;
						affInfo.spotId = spotid;
						affInfo.appId = appid;
						affList.add(affInfo);
					}
					config.setAffInfos(affList);
				}
				bannerConfigs.put(adType + "_" + config.getPlacementId(), config);
			}

			// 通知广告配置加载完成
			if (bannerLoadListeners != null && !bannerLoadListeners.isEmpty()) {
				ArrayList<BannerAd.BannerConfigLoadListener> listeners;
				synchronized (bannerLoadListeners) {
					listeners = new ArrayList<BannerAd.BannerConfigLoadListener>(bannerLoadListeners);
					bannerLoadListeners.clear();
				}
				for (BannerAd.BannerConfigLoadListener listener : listeners) {
					listener.onConfigLoaded();
				}
			}
		} catch (Throwable e) {
			AdsLogger.logException("banner广告配置解析时发现异常", e);
			TrackingHelper.build().error("OnlineConfig resolverBannerConfig: " + e.getMessage());
		}
	}

	/**
	 * A null list, as resolveConfig returns when the dex flag was off, means no call at all. With
	 * disableLoadDexOpt set, the listener gets null but the index still advances.
	 */
	private void notifyAffNames(List<String> affNames) {
		if (affNames != null && affListener != null) {
			affNameCallCount++;
			affListener.onAffNameReady(disableLoadDexOpt ? null : affNames, affNameCallCount);
		}
	}

	/**
	 * Optional keys are applied only when present, so the item keeps its own defaults; init_number
	 * defaults to -1. cache_time and delay_init are converted from seconds to milliseconds, while
	 * the rdelay values and interval_time are passed on unconverted.
	 */
	private void resolveInterstitialConfig(JSONObject data, List<String> listFlagsOut) {
		AdsLogger.debug("开始解析插屏广告的配置");
		try {
			Iterator iter = data.keys();
			while (iter != null && iter.hasNext()) {
				BootConfigItem config = new BootConfigItem();
				String key = (String) iter.next();
				config.setPlacementId(key);// 设置广告位id
				if (OnlineConfig.usingDefaultConfig) {
					config.setPlacementId("local_default");// 表明是本地默认配置
				}
				JSONObject value = data.optJSONObject(key);
				if (value.has("only_wifi")) {
					config.setOnlyWifi(value.optInt("only_wifi") == 1);
				}
				config.setPlacementType(value.optString("ad_type"));
				config.setInitNumber(value.optInt("init_number", -1));
				if (value.has("cache_time")) {
					config.setCacheTime(value.optInt("cache_time") * 1000);
				}

				if (value.has("delay_init")) {
					config.setDelayInit(value.optInt("delay_init") * 1000);
				}

				if (value.has("rdelay_show_min")) {
					config.setRandomDelayShowMin(value.optLong("rdelay_show_min"));
				}
				if (value.has("rdelay_show_max")) {
					config.setRandomDelayShowMax(value.optLong("rdelay_show_max"));
				}

				// layout and auto_close are read once per placement and copied onto every aff of
				// that placement.
				String layout = value.optString("layout");
				long autoClose = value.optInt("auto_close");

				if (value.has("show_remove_ad_msg")) {
					config.setShowRemoveAdMsg(value.optInt("show_remove_ad_msg") == 1);
				}

				ShowConfig showConfig = new ShowConfig(config.getPlacementId());
				if (value.has("delay_show")) {
					showConfig.setDelayShow(value.optInt("delay_show") * 1000);
				}
				// "show_order" maps a type to a comma-separated network list. Example: {"t":"x,y"}
				// calls addInterstitialShowOrder("x","t") and then ("y","t"); an empty string
				// still yields one empty network entry.
				if (value.has("show_order")) {
					JSONObject orderObj = value.optJSONObject("show_order");
					if (orderObj != null && orderObj.length() > 0) {
						Iterator iterator = orderObj.keys();
						while (iterator != null && iterator.hasNext()) {
							String type = (String) iterator.next();
							String[] nets = orderObj.optString(type).split(",");
							for (String net : nets) {
								showConfig.addInterstitialShowOrder(net, type);
							}
						}
					}
				}
				showConfig.setIntervalTime(value.optInt("interval_time"));
				config.setShowConfig(showConfig);

				// 广告网络以及广告网络的ID
				JSONArray affs = value.optJSONArray("affs");
				if (affs != null && affs.length() > 0) {
					ArrayList<AffInfo> affList = new ArrayList<AffInfo>();
					for (int i = 0; i < affs.length(); i++) {
						JSONObject aff = (JSONObject) affs.get(i);
						String affName = aff.optString("aff_name");
						String affKey = aff.optString("aff_key");
						String appKey = aff.optString("app_key");
						String placementId = aff.optString("placement_id");
						int affTtl = aff.optInt("aff_ttl");
						int ctype = aff.optInt("ctype");
						String appId = aff.optString("app_id");
						String account_id = aff.optString("account_id");
						String vungle_ids = aff.optString("vungle_ids");
						String adUnitId = aff.optString("ad_unit_id");
						String rewardId = aff.optString("reward_id");
						String apikey = aff.optString("api_key");
						int spotid = aff.optInt("spot_id");
						if (listFlagsOut != null && !listFlagsOut.contains(affName)) {
							listFlagsOut.add(affName);

						}
						AffInfo affInfo = new AffInfo(AdType.INTERSTITIAL);
						affInfo.affName = affName;
						affInfo.affKey = affKey;
						affInfo.appId = appId;
						affInfo.ttl = affTtl * 1000;
						affInfo.autoClose = autoClose;
						affInfo.layout = layout;
						affInfo.json = aff.toString();
						affInfo.accountId = account_id;
						affInfo.placementId = placementId;
						affInfo.appKey = appKey;
						affInfo.vungleIds = vungle_ids;
						affInfo.cType = ctype;
						affInfo.adUnitId = adUnitId;
						affInfo.rewardId = rewardId;
						affInfo.apiKey = apikey;
						affInfo.spotId = spotid;
						affList.add(affInfo);
					}
					config.setAffInfos(affList);
				}
				// Keyed by the INTERSTITIAL type and the placement id, matching
				// getInterstitialConfig.
				interstitialConfigs.put(AdType.INTERSTITIAL + "_" + config.getPlacementId(), config);
			}
		} catch (Throwable e) {
			AdsLogger.logException("插屏广告配置解析时发现异常", e);
			TrackingHelper.build().error("OnlineConfig resolveInterstitialConfig: " + e.getMessage());
		}
	}

	/**
	 * Any positive level turns on debug output in both the logger and the analysis SDK; 0, as a
	 * missing "log_level" gives, turns it off.
	 */
	private void applyLogLevel(long logLevel) {
		AdsLogger.setDebugMode(logLevel > 0);
		BeldedorAnalysis.enableDebugMode(logLevel > 0);
	}

	/**
	 * The exit section is a single placement described by the section object itself, not keyed by
	 * placement id, so at most one exit item exists.
	 */
	private void resolveExitConfig(JSONObject data, List<String> listFlagsOut) {
		AdsLogger.debug("开始解析退出广告的配置");
		try {
			ExitConfigItem config = new ExitConfigItem();
			config.setPlacementId("exit_ads");// 固定为exit_ads
			if (OnlineConfig.usingDefaultConfig) {
				config.setPlacementId("local_default");// 表明是本地默认配置
			}

			if (data.has("only_wifi")) {
				config.setOnlyWifi(data.optInt("only_wifi") == 1);
			}

			ShowConfig showConfig = new ShowConfig(config.getPlacementId());
			showConfig.setDelayShow(data.optInt("delay_show") * 1000);
			showConfig.setIntervalTime(data.optInt("interval_time"));
			config.setShowConfig(showConfig);

			// 布局
			String layout = data.optString("layout");
			// 退出广告类型
			String exAdsType = data.optString("exit_ads_type");
			int listNumber = data.optInt("list_number");
			boolean showMore = false;
			if (data.has("show_more")) {
				showMore = data.optInt("show_more") == 1;
			}

			// 广告网络以及广告网络的ID
			JSONArray affs = data.optJSONArray("affs");
			if (affs != null && affs.length() > 0) {
				ArrayList<AffInfo> affList = new ArrayList<AffInfo>();
				for (int i = 0; i < affs.length(); i++) {
					JSONObject aff = (JSONObject) affs.get(i);
					String affName = aff.optString("aff_name");
					// The inner network name is replaced by its exit variant: the list variant
					// when "exit_ads_type" is "list", otherwise the single variant (also when the
					// type is missing). The replaced name is the one added to the name list.
					if (affName.equals(AdNetwork.INNER.getName())) {
						if (exAdsType.equals("list")) {
							affName = AdNetwork.EXIT_INNER_LIST.getName();
						} else {
							affName = AdNetwork.EXIT_INNER_SINGLE.getName();
						}
					}
					if (listFlagsOut != null && !listFlagsOut.contains(affName)) {
						listFlagsOut.add(affName);
					}
					int affTtl = aff.optInt("aff_ttl");
					AffInfo affInfo = new AffInfo(AdType.EXIT);
					affInfo.affName = affName;
					affInfo.exitAdsType = exAdsType;
					affInfo.ttl = affTtl * 1000;
					affInfo.listNumber = listNumber;
					affInfo.showMore = showMore;
					affInfo.layout = layout;
					affInfo.json = aff.toString();
					affList.add(affInfo);
				}
				config.setAffInfos(affList);
			}
			exitConfigs.put(AdType.EXIT + "_" + config.getPlacementId(), config);

		} catch (Throwable e) {
			AdsLogger.logException("退出广告配置解析时发现异常", e);
			TrackingHelper.build().error("OnlineConfig resolverExitConfig: " + e.getMessage());
		}
	}

	/**
	 * The video section is also a single placement. show_ad defaults to true when absent,
	 * show_ad_daily_times and min_reward_time default to 0, and min_reward_time is not converted.
	 */
	private void resolveVideoConfig(JSONObject data, List<String> listFlagsOut) {
		AdsLogger.debug("开始解析视频广告的配置");
		try {
			VideoConfigItem config = new VideoConfigItem();
			config.setPlacementId("rewarded_video");// 固定为rewarded_video
			if (OnlineConfig.usingDefaultConfig) {
				config.setPlacementId("local_default");// 表明是本地默认配置
			}

			if (data.has("only_wifi")) {
				config.setOnlyWifi(data.optInt("only_wifi") == 1);
			}

			ShowConfig showConfig = new ShowConfig(config.getPlacementId());
			if (data.has("delay_show")) {
				showConfig.setDelayShow(data.optInt("delay_show") * 1000);
			}
			showConfig.setDailyShowTimes(data.optInt("show_ad_daily_times"));
			if (data.has("show_order")) {
				JSONObject orderObj = data.optJSONObject("show_order");
				if (orderObj != null && orderObj.length() > 0) {
					Iterator iterator = orderObj.keys();
					while (iterator != null && iterator.hasNext()) {
						String type = (String) iterator.next();
						// The show order is parsed the same way as for interstitials, but through
						// addVideoShowOrder.
						String[] nets = orderObj.optString(type).split(",");
						for (String net : nets) {
							showConfig.addVideoShowOrder(net, type);
						}
					}
				}
			}
			config.setShowConfig(showConfig);

			config.setMinRewardTime(data.optInt("min_reward_time"));
			config.setInitNumber(data.optInt("init_number", -1));
			if (data.has("show_ad")) {
				config.setShowAd(data.optInt("show_ad") == 1);
			} else {
				config.setShowAd(true);
			}
			// 广告网络以及广告网络的ID
			JSONArray affs = data.optJSONArray("affs");
			if (affs != null && affs.length() > 0) {
				ArrayList<AffInfo> affList = new ArrayList<AffInfo>();
				for (int i = 0; i < affs.length(); i++) {
					JSONObject aff = (JSONObject) affs.get(i);
					String affName = aff.optString("aff_name");
					String affKey = aff.optString("aff_key");
					String appKey = aff.optString("app_key");
					String adUnitId = aff.optString("ad_unit_id");
					String appId = aff.optString("app_id");
					String zoneId = aff.optString("zone_id");
					String rewardId = aff.optString("reward_id");
					String placementId = aff.optString("placement_id");
					String vungle_ids = aff.optString("vungle_ids");
					String app_sign = aff.optString("app_sign");
					int affTtl = aff.optInt("aff_ttl");
					String apikey = aff.optString("api_key");
					int spotid = aff.optInt("spot_id");
					String mediaId = aff.optString("media_id");
					String publisher_id = aff.optString("publisher_id");
					if (listFlagsOut != null && !listFlagsOut.contains(affName)) {
						listFlagsOut.add(affName);
					}
					AffInfo affInfo = new AffInfo(AdType.REWARDVIDEO);
					affInfo.affName = affName;
					affInfo.affKey = affKey;
					affInfo.appKey = appKey;
					affInfo.adUnitId = adUnitId;
					affInfo.appId = appId;
					affInfo.zoneId = zoneId;
					affInfo.rewardId = rewardId;
					affInfo.placementId = placementId;
					affInfo.vungleIds = vungle_ids;
					affInfo.appSign = app_sign;
					affInfo.ttl = affTtl * 1000;
					affInfo.json = aff.toString();
					affInfo.mediaId = mediaId;
					affInfo.apiKey = apikey;
					affInfo.spotId = spotid;
					affInfo.publisherId = publisher_id;
					affList.add(affInfo);
				}
				config.setAffInfos(affList);
			}
			// Keyed by the REWARDVIDEO type and "rewarded_video", or by "local_default" in default
			// mode.
			videoConfigs.put(AdType.REWARDVIDEO + "_" + config.getPlacementId(), config);

		} catch (Throwable e) {
			AdsLogger.logException("视频广告配置解析时发现异常", e);
			TrackingHelper.build().error("OnlineConfig resolverVideoConfig: " + e.getMessage());
		}
	}

	/**
	 * Parses one config JSON string into AdTimingConfig, this object's flags and the four maps. It
	 * returns the collected network names, or null when the dex flag was off at the start. If
	 * parsing throws, everything applied before the throw stays, later sections are skipped and
	 * the partial list is returned.
	 */
	private List<String> resolveConfig(String config_json) {
		List<String> flagOut = null;
		try {
			parsed = false;
			boolean needDex = canLoadDexOpt();
			if (needDex) {
				flagOut = new ArrayList<String>();
			}

			try {
				AdTimingConfig configManager = AdTimingConfig.getInstance();
				JSONObject obj = new JSONObject(config_json);

				AdsLogger.debug("开始解析全局配置");
				// The ttl arrives in seconds and is stored and scheduled in milliseconds, for
				// example 600 → 600,000.
				long ttl = obj.optLong("ttl");// unit second
				configManager.setTtl(ttl * 1000L);
				scheduleVersionCheck(ttl * 1000L);

				long logLevel = obj.optLong("log_level");
				configManager.setLogLevel(logLevel);
				applyLogLevel(logLevel);

				String location = obj.optString("location");
				configManager.setLocation(location);
				TrackingHelper.addToConfigMap("__location", location);

				String ver = obj.optString("ver");
				configManager.setVersion(ver);
				AdsLogger.debug("config ver: " + ver);
				TrackingHelper.addToConfigMap("__config_ver", ver);

				AdsLogger.debug("开始解析统计配置");
				if (obj.has("analysis_init")) {
					JSONObject anysisInitObject = obj.optJSONObject("analysis_init");
					if (anysisInitObject != null) {
						String productId = anysisInitObject.optString("product_id");
						String channelId = anysisInitObject.optString("channel_id");
						AdsLogger.debug("productId：" + productId);
						AdsLogger.debug("channelId：" + channelId);

						// 初始化统计上报方式
						if (!com.beldedor.channel.Util.analysisSdkExists()) {
							if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(channelId)) {
								BeldedorAnalysis.init(BeldedorAdsSdk.getContext(), productId, channelId);
							}
						}
					}
				}

				AdsLogger.debug("开始解析互推资源下载配置");
				if (obj.has("inner_ads_resource")) {
					configManager.setInnerAdsResource(obj.optString("inner_ads_resource"));
				}
				if (obj.has("inner_ads_resource_size")) {
					configManager.setInnerAdsResourceSize(obj.optLong("inner_ads_resource_size"));
				}
				if (obj.has("inner_ads_resource_md5")) {
					configManager.setInnerAdsResourceMd5(obj.optString("inner_ads_resource_md5"));
				}

				AdsLogger.debug("开始解析互推资源内容配置");
				if (obj.has("inner_ads_list")) {
					JSONArray innerArray = obj.optJSONArray("inner_ads_list");
					if (innerArray != null && innerArray.length() > 0) {
						ArrayList<AdCreative> creatives = new ArrayList<AdCreative>(innerArray.length());
						for (int i = 0; i < innerArray.length(); i++) {
							JSONObject object = (JSONObject) innerArray.get(i);
							AdCreative creative = new AdCreative();
							creative.id = object.optString("id");
							creative.imgH = object.optString("img_h");
							creative.imgHSize = object.optLong("img_h_size");
							creative.imgHMd5 = object.optString("img_h_md5");
							creative.imgV = object.optString("img_v");
							creative.imgVSize = object.optLong("img_v_size");
							creative.imgVMd5 = object.optString("img_v_md5");
							creative.button = object.optString("button");
							creative.buttonSize = object.optLong("button_size");
							creative.buttonMd5 = object.optString("button_md5");
							creative.icon = object.optString("icon");
							creative.title = object.optString("title");
							creative.desc = object.optString("desc");
							creative.packageName = object.optString("package_name");
							creative.marketUrl = object.optString("market_url");
							creative.weight = object.optInt("weight");
							creative.minTime = object.optInt("min_time");
							creative.closePos = object.optString("close_pos");
							creative.cType = object.optInt("c_type");
							creative.clickCallback = object.optString("click_callback");
							creatives.add(creative);
						}
						configManager.setInnerAdsList(creatives);
					}
				}

				AdsLogger.debug("开始解析失败重试配置");
				// The limit array is stretched to "times" entries by repeating its last value, in
				// milliseconds. Example: times 4 with limit [5,10] gives [5000,10000,10000,10000].
				// Times 0 gives an empty array, and an empty limit array makes getLong(-1) throw
				// into the outer catch.
				if (obj.has("retry_times")) {
					JSONObject retryObject = obj.optJSONObject("retry_times");
					if (retryObject != null) {
						int retryTimes = retryObject.optInt("times");
						configManager.setRetryTimes(retryTimes);
						if (retryObject.has("limit")) {
							JSONArray limits = retryObject.optJSONArray("limit");
							if (limits != null) {
								long[] texts = new long[retryTimes];
								for (int i = 0; i < retryTimes; i++) {
									int iLimit = Math.min(i, limits.length() - 1);
									texts[i] = limits.getLong(iLimit) * 1000;
								}
								configManager.setRetryLimits(texts);
							}
						}
					}
				}

				AdsLogger.debug("开始解析延迟加载配置");
				// Delay values are passed on as given, without unit conversion, and a missing key
				// gives 0.
				if (obj.has("delay_loading")) {
					JSONObject timingObject = obj.optJSONObject("delay_loading");
					if (timingObject != null) {
						// Banner / Rectangle
						configManager.setDelayLoading(AdType.BANNER, timingObject.optLong("banner"));
						configManager.setDelayLoading(AdType.RECTANGLE, timingObject.optLong("rectangle"));

						// 插屏广告
						configManager.setDelayLoading(AdType.INTERSTITIAL, timingObject.optLong("interstitial"));

						// 激励视频
						configManager.setDelayLoading(AdType.REWARDVIDEO, timingObject.optLong("rewarded_video"));

						// 退出广告
						configManager.setDelayLoading(AdType.EXIT, timingObject.optLong("exit_ads"));

						// ICON广告
						configManager.setDelayLoading(AdType.ICON, timingObject.optLong("icon_ads"));
					}
				}
				if (obj.has("disable_auto_load")) {
					int disable = obj.optInt("disable_auto_load");
					if (disable == 0 || disable == 1) {
						autoLoadAds = disable != 1;
					}
				}

				// The stored flag is written only when the config contradicts it. Example: stored
				// true and "disable_load_dex_opt":1 gives needDex false and saves false. This
				// parse still returns names, because its list was created before, but later parses
				// return null.
				if (obj.has("disable_load_dex_opt")) {
					disableLoadDexOpt = obj.optInt("disable_load_dex_opt") == 1;
					if (needDex == disableLoadDexOpt) {
						needDex = !disableLoadDexOpt;
						saveDexOptFlag(needDex);
					}
				}

				// json文件里面 abtest 控制
				if (obj.has("disable_abtest")) {
					int disable = obj.optInt("disable_abtest");
					disableAbtest = disable == 1;
					PrefsStore.putBoolean(BeldedorAdsSdk.getContext().getApplicationContext(), BeldedorAdsSdk.KEY_ADS_ABTEST_DISENALBE, disableAbtest);
				}
				if (obj.has("optimize")) {
					int disable = obj.optInt("optimize");
					optimizeLoading = disable == 1;
				}
				if (obj.has("disable_app_report")) {
					int disable = obj.optInt("disable_app_report");
					disableAppReport = disable == 1;
				}

				if (obj.has("disable_always_report")) {
					int disable = obj.optInt("disable_always_report");
					disableAlwaysReport = disable == 1;
				}
				// Reset first, so a config without the key turns the check off.
				qxxyTraceCheck = false;
				if (obj.has("qxxy_trace_check")) {
					int disable = obj.optInt("qxxy_trace_check");
					String disableTxt = obj.optString("qxxy_trace_check");
					if (disableTxt != null) {
						qxxyTraceCheck = disableTxt.equals("1");
					} else {
						qxxyTraceCheck = disable == 1;
					}
				}
				AdsLogger.debug("xxxx: ---------------------------------------------------------");
				AdsLogger.debug("xxxx:  解释是否开始线程延时加载的功能: " + (optimizeLoading ? "open" : "close"));
				AdsLogger.debug("xxxx:  禁用qxxy强检查参数的功能: " + (qxxyTraceCheck ? "open" : "close"));
				AdsLogger.debug("xxxx:  是否可以根据config加载dex: " + (needDex ? "open" : "close"));
				AdsLogger.debug("xxxx:  是否自动加载avidly广告: " + (autoLoadAds ? "是" : "否"));
				AdsLogger.debug("xxxx: ---------------------------------------------------------");

				AdsLogger.debug("开始解析广告配置");
				// Each map is replaced by an empty one just before its section, so a type missing
				// from the new config ends up with no entries. If "ads_config" itself is missing,
				// the previous maps stay. The banner map is replaced once and shared by the banner
				// and rectangle sections.
				if (obj.has("ads_config")) {
					JSONObject childCfg = obj.optJSONObject("ads_config");
					if (childCfg != null) {
						bannerConfigs = new ConcurrentHashMap<String, BannerConfigItem>();
						if (childCfg.has("banner")) {
							JSONObject bannerCfg = childCfg.optJSONObject("banner");
							if (bannerCfg != null) {
								resolveBannerConfig(AdType.BANNER, bannerCfg, flagOut);
							}
						}

						if (childCfg.has("rectangle")) {
							JSONObject rectangleCfg = childCfg.optJSONObject("rectangle");
							if (rectangleCfg != null) {
								resolveBannerConfig(AdType.RECTANGLE, rectangleCfg, flagOut);
							}
						}

						interstitialConfigs = new ConcurrentHashMap<String, BootConfigItem>();
						if (childCfg.has("interstitial")) {
							JSONObject interstitialCfg = childCfg.optJSONObject("interstitial");
							if (interstitialCfg != null) {
								resolveInterstitialConfig(interstitialCfg, flagOut);
							}
						}

						exitConfigs = new ConcurrentHashMap<String, ExitConfigItem>();
						if (childCfg.has("exit_ads")) {
							JSONObject exitPageCfg = childCfg.optJSONObject("exit_ads");
							if (exitPageCfg != null) {
								resolveExitConfig(exitPageCfg, flagOut);
							}
						}

						videoConfigs = new ConcurrentHashMap<String, VideoConfigItem>();
						if (childCfg.has("rewarded_video")) {
							JSONObject videoCfg = childCfg.optJSONObject("rewarded_video");
							if (videoCfg != null) {
								resolveVideoConfig(videoCfg, flagOut);
							}
						}
					}
				}

				// Stored even when null; checkOnlineConfig delivers this stored list when the
				// server version is unchanged.
				configManager.setAffNames(flagOut);
				AdsLogger.debug("开始解析应用墙配置");
				// Only the first "more_list" entry is used.
				if (obj.has("more_list")) {// 应用墙
					JSONArray moreList = obj.optJSONArray("more_list");
					if (moreList != null && moreList.length() > 0) {
						JSONObject moreObj = moreList.getJSONObject(0);
						configManager.setMoreListTagName(moreObj.optString("tag_name"));
						configManager.setMoreListUrl(moreObj.optString("url"));
					}
				}

				AdsLogger.debug("开始解析aws配置");
				// These values go into static AwsConfig fields shared by the whole process.
				if (obj.has("aws_config")) {// aws_config配置
					JSONObject awsCfgObj = obj.optJSONObject("aws_config");
					AwsConfig.bucket = awsCfgObj.optString("aws_bucket");
					AwsConfig.path = awsCfgObj.optString("aws_path");
					AwsConfig.key = awsCfgObj.optString("aws_key");
					AwsConfig.policy = awsCfgObj.optString("aws_policy");
					AwsConfig.signature = awsCfgObj.optString("aws_signature");
				}

				AdsLogger.debug("根据配置开始下载资源");
				// The download starts last, after the resource location, size and md5 have already
				// been stored, and only when the resource value is non-empty.
				if (obj.has("inner_ads_resource") && !TextUtils.isEmpty(obj.optString("inner_ads_resource"))) {
					ResourceDownloader.getInstance().download();
				}

			} catch (Throwable e) {
				AdsLogger.logException("配置解析时发现异常", e);
				TrackingHelper.build().error("OnlineConfig resolveConfig: " + e.getMessage());
			}

		} finally {
			// Set even when parsing threw, so the receiver does not wait forever.
			parsed = true;
		}
		return flagOut;
	}

	/**
	 * Read back by canLoadDexOpt, here and on later starts.
	 */
	private void saveDexOptFlag(boolean canDex) {
		PrefsStore.putBoolean(BeldedorAdsSdk.getContext().getApplicationContext(), "can_load_dex_opt", canDex);
	}

	/**
	 * Registered at most once, on the application context; this class never unregisters it.
	 */
	private void registerNetworkReceiver() {
		if (connectivityReceiver == null) {
			// 监听网络变化, 网络恢复时重新请求配置和加载广告
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The order matters: a pending fetch runs first and clears checkPending,
					// because new config makes the version check moot. A pending check runs next,
					// then preloading if a parse has ended and either auto loading is on or a
					// preload ran before. RankManager is refreshed on every reconnect.
					if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
						if (OnlineConfig.onlineFetchPending) {
							fetchOnlineConfig();
							OnlineConfig.checkPending = false;
						}
						if (OnlineConfig.checkPending) {
							checkOnlineConfig();
						}
						if (parsed) {
							if (autoLoadAds) {
								preloadIfNeeded();
							} else if (preloaded) {
								preloadIfNeeded();
							}
						}
						RankManager.refresh();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			BeldedorAdsSdk.getContext().getApplicationContext().registerReceiver(connectivityReceiver, filter);
		}
	}

	/**
	 * The package list is written once, one name per CRLF-terminated line. An empty or null list
	 * writes no file, so the next start tries again; errors are only printed.
	 */
	private void saveLocalAdInfo() {
		try {
			Context context = BeldedorAdsSdk.getContext().getApplicationContext();
			List<String> packageNames = RankManager.listUserPackages(context);
			File parentDir = new File(context.getFilesDir(), "data_local_ad_info_text");
			if (!parentDir.exists()) {
				parentDir.mkdirs();
			}
			File file = new File(parentDir, "local_data_info");
			if (!file.exists() && packageNames != null && packageNames.size() > 0) {
				List<String> packageNames2 = new ArrayList<String>();
				for (String str : packageNames) {
					packageNames2.add(str + "\r\n");
				}
				FileReadUtil.saveListStringAsText(packageNames2, file);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports only when both the inner and the external space are below their thresholds. The
	 * sdcard reading picks the event key. Example: inner 50 MiB, external 80 MiB and sdcard 500
	 * MiB log _NEW_STORAGE_SPACE. Exceptions are swallowed.
	 */
	public void traceStorageSpace() {
		try {
			StorageSpaceUtil.refresh();
			SdcardSpaceUtil.refresh(BeldedorAdsSdk.getContext());
			if (!hasEnoughInnerSpace() && !hasEnoughExternalSpace()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("inner_path", StorageSpaceUtil.getInnerPath());
				params.put("inner_space", "" + StorageSpaceUtil.getInnerSpace());
				params.put("extern_path", StorageSpaceUtil.getExternalPath());
				params.put("extern_space", "" + StorageSpaceUtil.getExternalSpace());
				if (!hasEnoughSdcardSpace()) {
					params.put("sdcard_path", SdcardSpaceUtil.getSdcardPath(BeldedorAdsSdk.getContext()));
					params.put("sdcard_space", "" + SdcardSpaceUtil.getSdcardSpace());
					TrackingHelper.build().setKey("_NEW_SDCARD_SPACE").addParams(params).log();
				} else {
					TrackingHelper.build().setKey("_NEW_STORAGE_SPACE").addParams(params).log();
				}
			}
		} catch (Throwable e) {
		}
	}

	private boolean hasEnoughInnerSpace() {
		long innerSpace = StorageSpaceUtil.getInnerSpace();
		// A reading of 0 counts as enough; otherwise the threshold is 60 × 1024 × 1024 =
		// 62,914,560.
		return !(innerSpace != 0 && innerSpace < 60 * 1024 * 1024);
	}

	private boolean hasEnoughExternalSpace() {
		long extSpace = StorageSpaceUtil.getExternalSpace();
		// The same rule with 100 × 1024 × 1024 = 104,857,600.
		return !(extSpace != 0 && extSpace < 100 * 1024 * 1024);
	}

	private boolean hasEnoughSdcardSpace() {
		long sdCardSpace = SdcardSpaceUtil.getSdcardSpace();
		// The same rule with 300 × 1024 × 1024 = 314,572,800.
		return !(sdCardSpace != 0 && sdCardSpace < 300 * 1024 * 1024);
	}

	/**
	 * With no network it sets checkPending for the receiver and returns. Otherwise, unless a check
	 * is already running, it cancels any pending retry, traces space, and asks for the server
	 * version. A different version triggers a full fetch; the same version re-delivers the stored
	 * names; a failure schedules a retry.
	 */
	private void checkOnlineConfig() {
		if (Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
			AdsLogger.debug("checkOnlineConfig 网络已经连接，是否正在运行：" + checkingVersion);
			checkPending = false;
			if (!checkingVersion) {
				checkingVersion = true;
				AdsLogger.debug("checkOnlineConfig 是否存在延时运行的任务：" + (checkRetryTask == null ? false : true));
				if (checkRetryTask != null) {
					Helper.removeOnWorkThread(checkRetryTask);
					checkRetryTask = null;
				}
				checkAppFileSpaceAndTrace();

				RankRequester.requestVersion(new Callback() {
					public void onVersionFetched(String version) {
						AdsLogger.debug("checkOnlineConfig 返回成功 ver: " + version + " current ver: " + AdTimingConfig.getInstance().getVersion());
						checkRetryCount = 0;
						checkRetryDelay = 1;
						checkingVersion = false;
						// Compared with the version stored by the last successful parse, so after
						// a bundled-default parse the server version normally differs and a fetch
						// follows.
						if (!version.equals(AdTimingConfig.getInstance().getVersion())) {
							AdsLogger.debug("checkOnlineConfig 配置版本更新，有新的配置");
							// 配置版本更新，有新的配置
							fetchOnlineConfig();
						} else {
							// Without a new parse, the names from the last parse are sent again
							// through the listener.
							AdsLogger.debug("checkOnlineConfig 没有新的配置");
							// 版本一样，表示配置没有更新
							notifyAffNames(AdTimingConfig.getInstance().getAffNames());
						}
					}

					@Override
					public void onFailed(Exception e) {
						AdsLogger.debug("checkOnlineConfig 返回失败，原因：" + e);
						checkingVersion = false;
						scheduleCheckRetry();
					}

					@Override
					public void onSuccess(Object result) {
						onVersionFetched((String) result);
					}
				});
			}
		} else {
			// 切换网络逻辑，在checkOnlineConfig和fetchOnlineConfig的逻辑中如果网络不好，都进行标记，便于后面系统广播通知网络恢复时，需要进行重试
			AdsLogger.debug("checkOnlineConfig 网络不好, 等待网络恢复时自动运行 ");
			checkPending = true;
		}
	}

	/**
	 * Synchronised so that two callers cannot both pass the requesting test. With no network it
	 * sets onlineFetchPending for the receiver. The "__count" parameter reports which retry this
	 * attempt is.
	 */
	private synchronized void fetchOnlineConfig() {
		if (Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
			AdsLogger.debug("OnlineConfig 开始请求线上的配置，是否正在运行：" + requesting);
			onlineFetchPending = false;
			if (!requesting) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("__count", "" + configRetryCount);
				TrackingHelper.build().setKey("_NEW_CFG_DLD").addParams(params).log();

				requesting = true;
				if (configRetryTask != null) {
					Helper.removeOnWorkThread(configRetryTask);
					configRetryTask = null;
				}
				RankRequester.requestConfig(new Callback() {
					public void onConfigFetched(String config) {
						try {
							requesting = false;
							usingDefaultConfig = false;// 在线配置是非默认的
							hasCachedConfig = true;
							AdsLogger.debug("OnlineConfig 线上配置请求成功，更新缓存的配置内容，使用线上配置进行解析");
							List<String> affNames = resolveConfig(config);
							saveLocalAdInfo();
							// The flag is read after the parse, so it reflects the new config:
							// when dex loading is now off and a preload already ran, the names are
							// not delivered. Otherwise the names are delivered before preloading.
							if (!canLoadDexOpt() && preloaded) {
								preloadIfAllowed();
							} else {
								notifyAffNames(affNames);
								preloadIfAllowed();
							}

							configRetryCount = 0;
							configRetryDelay = 1;
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("__count", "" + configRetryCount);
							TrackingHelper.build().setKey("_NEW_CFG_DLDOK").addParams(params).log();
						} catch (Throwable e) {
							AdsLogger.error(e.getMessage());
							TrackingHelper.build().error("OnlineConfig initConfig log2: " + e.getMessage());
						}
					}

					@Override
					public void onFailed(Exception e) {
						try {
							requesting = false;
							// Only the first failure of a series is tracked, and the bundled
							// default is parsed only when no config was ever parsed and this is
							// that first failure. A retry is scheduled in every case.
							if (configRetryCount == 0) {
								HashMap<String, String> params = new HashMap<String, String>();
								params.put("__count", "" + configRetryCount);
								TrackingHelper.build().setKey("_NEW_CFG_DLDNOK").addParams(params).log();
							}
							AdsLogger.debug("OnlineConfig 线上配置请求失败");
							// Prevents ads from staying unconfigured when the first fetch fails
							// with no cache.
							if (!hasCachedConfig && configRetryCount == 0) {
								AdsLogger.debug("OnlineConfig 线上配置请求失败，并且没有缓存，使用内置默认配置进行解析");
								TrackingHelper.build().setKey("_NEW_USED_DEFAULT").log();
								// 使用默认配置来解析
								usingDefaultConfig = true;
								String configs = DeviceInfoHelper.getAdsText();
								String applicationOnlineConfigreplyJson = AvidDecode.decodeTextForString(configs, Helper.getAppKey(BeldedorAdsSdk.getContext()));
								JSONObject object = new JSONObject(applicationOnlineConfigreplyJson);
								String data = object.optString("data");
								// As in initConfig, the dex flag is read before the parse, which
								// may change it.
								boolean canLoadDexOpt = canLoadDexOpt();
								List<String> affNames = resolveConfig(data);
								if (!canLoadDexOpt && preloaded) {
									preloadIfAllowed();
								} else {
									notifyAffNames(affNames);
									preloadIfAllowed();
								}
							}
							scheduleConfigRetry();
						} catch (Throwable ex) {
							AdsLogger.error(ex.getMessage());
							TrackingHelper.build().error("OnlineConfig initConfig log3: " + ex.getMessage());
						}
					}

					@Override
					public void onSuccess(Object result) {
						onConfigFetched((String) result);
					}
				});
			}
		} else {
			AdsLogger.debug("OnlineConfig 网络不好增加恢复时的判断标志，是否已经设置：" + onlineFetchPending);
			onlineFetchPending = true;
		}
	}

	/**
	 * The outer task runs at once on the worker thread and sets checkingVersion so that other
	 * checks wait. The inner task runs after checkRetryDelay seconds. Offline, it sets
	 * checkPending and leaves the count. Online, it counts, checks again and doubles the delay.
	 * Waits of 1, 2 … 128 seconds give at most 8 retries, because a count of 8 schedules nothing.
	 */
	private void scheduleCheckRetry() {
		if (checkRetryCount < 8) {
			checkRetryTask = new Runnable() {
				@Override
				public void run() {
					checkingVersion = true;
					Helper.runOnWorkThread(new Runnable() {
						@Override
						public void run() {
							checkingVersion = false;
							checkRetryTask = null;
							if (Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
								checkPending = false;
								checkRetryCount++;

								if (checkRetryCount > 8) {
									notifyAffNames(AdTimingConfig.getInstance().getAffNames());
								} else {
									AdsLogger.debug("重试检查版本API，重试次数：" + checkRetryCount);
									checkOnlineConfig();
									checkRetryDelay *= 2;
								}
							} else {
								checkPending = true;
							}
						}
					}, checkRetryDelay * 1000);
				}
			};
			Helper.runOnWorkThread(checkRetryTask);
		}
	}

	/**
	 * Waits configRetryDelay seconds before looking at the network. Offline, it sets
	 * onlineFetchPending without using up a retry. Online, it counts, fetches again and doubles
	 * the delay, for example waits of 1, 2, 4 … 128 seconds; at a count of 8 nothing more is
	 * scheduled.
	 */
	private void scheduleConfigRetry() {
		if (configRetryCount < 8) {
			configRetryTask = new Runnable() {
				@Override
				public void run() {
					configRetryTask = null;
					if (Util.isNetworkAvailable(BeldedorAdsSdk.getContext())) {
						configRetryCount++;

						if (configRetryCount <= 8) {
							AdsLogger.debug("重试读取线上配置，重试次数：" + configRetryCount);
							fetchOnlineConfig();
							configRetryDelay *= 2;
						}
					} else {
						onlineFetchPending = true;
					}
				}
			};
			Helper.runOnWorkThread(configRetryTask, configRetryDelay * 1000);
		}
	}

	/**
	 * The names list is the unique network names from a parse, or null when dex loading is
	 * disabled; index counts deliveries from 1.
	 */
	public interface ConfigAffListener {
		void onAffNameReady(List<String> affNames, int index);
	}

}

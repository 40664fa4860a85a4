/*
 * Keeps a per-placement pool of ad adapters that are loaded in parallel. setConfigItem splits the
 * placement's affiliate list into a load queue (the first primaryCount entries, or all of them
 * when the count is negative) and a waiting queue. fillUp walks the load queue on a shared
 * three-thread executor and creates and loads an adapter for each key that is neither in flight
 * nor already valid. Load callbacks move adapters from loadingAds to loadedAds and notify the
 * RequestCallback, while failures promote the head of the waiting queue when nothing is loaded and
 * schedule delayed retries. peek hands out a loaded adapter and, through its two-argument form,
 * queues another fillUp. load and preload read configItem outside any try block, so setConfigItem
 * must first set a non-null item.
 */
package com.beldedor.ads.manager.strategy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.common.AffInfo;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.manager.config.BootConfigItem;
import com.beldedor.ads.manager.config.ConfigItem;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.report.LocalReportManager;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.TrackingHelper;
import com.beldedor.channel.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ParallelRequestStrategy implements RequestStrategy {

    /**
     * Static, so the count covers in-flight loads across every instance. It goes up when a
     * staggered fillUp request starts or a retry runs, and down on load success, on failure or
     * when the 60 s loading timeout fires. It is used only to lengthen the stagger delay.
     */
    private static final AtomicInteger activeLoads = new AtomicInteger();
    private ConfigItem configItem;
    private ArrayList<AffInfo> allAffInfos = new ArrayList<>();
    /**
     * Affiliates that fillUp will request. setConfigItem builds it, and onError appends to it from
     * callback threads, which the copy-on-write list allows while fillUp iterates its own
     * snapshot.
     */
    private List<AffInfo> loadQueue = new CopyOnWriteArrayList<>();
    /**
     * Affiliates beyond the first primaryCount, held back and moved to loadQueue one at a time by
     * onError, and only while nothing is loaded.
     */
    private List<AffInfo> waitingQueue = new CopyOnWriteArrayList<>();
    private AdAdapterFactory factory;
    /**
     * Retry attempt number per affiliate key; an absent entry counts as 0. scheduleRetry writes
     * it, and it is cleared on success or once the maximum is reached.
     */
    private Map<String, Integer> retryCounts = new ConcurrentHashMap<>();
    /**
     * Adapters whose load succeeded, keyed by AffInfo key. Entries found invalid are dropped
     * lazily by fillUp, getReadyAds and peek rather than on expiry.
     */
    private Map<String, BaseAdAdapter> loadedAds = new ConcurrentHashMap<>();
    /**
     * Adapters with a load in progress. An entry here makes fillUp skip the key until the load
     * completes, fails or the 60 s timeout removes it.
     */
    private Map<String, BaseAdAdapter> loadingAds = new ConcurrentHashMap<>();
    private RequestCallback callback;
    private ConfigItem previousConfigItem;
    /**
     * Count of affiliates that go straight into loadQueue; negative means all of them, and zero
     * leaves both queues empty.
     */
    private int primaryCount;
    /**
     * Runnable reused across preload calls so the pending one can be removed before rescheduling;
     * preloadScheduled records that it was built from an Activity context.
     */
    private Runnable preloadTask;
    private boolean preloadScheduled = false;

    /**
     * Shared by all instances, so at most three fillUp passes or retry bodies run at once, and
     * fillUp's Thread.sleep staggering holds one of these threads for its whole pass.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Runs on executor threads and makes no request when the network is down, or when the
     * placement is wifi-only and the reported network type is not "wifi". Exceptions end the pass
     * early and are logged and tracked rather than thrown.
     */
    private void fillUp(Context context) {
        if (!Util.isNetworkAvailable(context)) {
            AdsLogger.debug(configItem.getPlacementId() + ": fillup when network not available, return");
            return;
        }

        try {
            AdsLogger.debug(configItem.getPlacementId() + ": fillup is called");
            String netType = DeviceInfoHelper.getNetWorkType(BeldedorAdsSdk.getContext());
            AdsLogger.debug(configItem.getPlacementId() + ": only_wifi：" + configItem.isOnlyWifi() + "，netType: " + netType);
            if (configItem.isOnlyWifi() && !netType.equals("wifi")) {
                AdsLogger.debug(configItem.getPlacementId() + ": not wifi, return");
                return;
            }
            // A snapshot, so affiliates appended to loadQueue during the pass are picked up only
            // by a later fillUp.
            ArrayList<AffInfo> temp = new ArrayList<>(loadQueue);
            if (temp != null && !temp.isEmpty()) {
                AdsLogger.debug(configItem.getPlacementId() + ": 开始请求联盟广告，位于加载队列中的联盟数: " + temp.size());
                int idx = 0;
                for (AffInfo affInfo : temp) {
                    AdsLogger.debug(configItem.getPlacementId() + ": AffInfo js: " + affInfo);
                    final String key = affInfo.getKey();
                    // Keys no longer in allAffInfos after a config change are purged from both
                    // maps instead of being requested.
                    if (containsAffInfo(affInfo)) {
                        synchronized (loadingAds) {
                            // An in-flight adapter that already reports valid is promoted to
                            // loadedAds and the callback notified; it then falls through to the
                            // loaded check below and is skipped. An in-flight adapter that is not
                            // valid yet is skipped outright, so no duplicate request is made.
                            if (loadingAds.containsKey(key)) {
                                BaseAdAdapter adapter = loadingAds.get(key);
                                if (adapter != null && adapter.isValid()) {
                                    loadedAds.put(key, adapter);
                                    if (callback != null) {
                                        callback.onLoaded();
                                    }
                                    loadingAds.remove(key);
                                } else {
                                    AdsLogger.debug(configItem.getPlacementId() + ": " + key + ": 此联盟在loading队列中，下一条");
                                    continue;
                                }
                            }
                        }
                        synchronized (loadedAds) {
                            if (loadedAds.containsKey(key)) {
                                BaseAdAdapter adapter = loadedAds.get(key);
                                // A valid loaded adapter needs no new request; an invalid one is
                                // dropped so that a freshly created adapter replaces it.
                                if (adapter != null && adapter.isValid()) {
                                    AdsLogger.debug(configItem.getPlacementId() + ": " + key + ": 此联盟在loaded队列中，下一条");
                                    continue;
                                } else {
                                    loadedAds.remove(key);
                                }
                            }
                        }

                        // A new adapter is created for every request; a null from the factory
                        // skips the affiliate without logging a load.
                        final BaseAdAdapter adapter = factory.createAdapter(context, affInfo.affName);
                        if (adapter == null) {
                            AdsLogger.warn("AdapterFactory return null with: " + affInfo.affName, null);
                            continue;
                        }
                        adapter.setPlacement(configItem.getPlacementId());
                        adapter.setAffInfo(affInfo);
                        loadAdapter(context, key, adapter);
                        // Arms the 60 s cleanup that clears the key from loadingAds if no callback
                        // has done so, letting a later pass request it again.
                        removeLoadingTimeout(key);
                        // Stagger the requests, waiting longer once many loads are in flight
                        if (OnlineConfig.getInstance().optimizeLoading && !isBootPlacement()) {
                            // Only non-boot placements with optimizeLoading on are staggered;
                            // otherwise every request in the pass is issued back to back and
                            // activeLoads is not raised here.
                            try {
                                activeLoads.incrementAndGet();
                                // The wait starts at 600 ms and grows 100 ms per request already
                                // staggered in this pass. Above 10 active loads, (0.2 + (loads -
                                // 10) / 5) seconds are added. Example: idx 2 with 15 active loads
                                // gives 800 + 1200 = 2000 ms.
                                long wait = 600 + idx * 100;
                                int loads = activeLoads.get();
                                if (loads > 10) {
                                    wait += (int) ((0.2f + (loads - 10) / 5f) * 1000);
                                }
                                int index = idx + 1;
                                try {
                                    AdsLogger.debug("xxxx ===: M " + loads + ", T[" + index + "]=" + wait);
                                    Thread.sleep(wait);
                                } catch (Throwable e) {

                                }
                                // idx advances only on this staggered path, so the per-request
                                // increment restarts at 0 on every fillUp pass.
                                idx = index;
                            } catch (Throwable ee) {

                            }
                        }
                    } else {
                        if (loadingAds.containsKey(key)) {
                            loadingAds.remove(key);
                        }
                        if (loadedAds.containsKey(key)) {
                            loadedAds.remove(key);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy fillup: " + e.getMessage());
        }
    }

    /**
     * Records the adapter in loadingAds, starts its load with a callback, then logs a LOAD event.
     * Nothing happens when the network is down. count is the retry number taken as a string when
     * the call starts; it is reused in all three tracking events and lets onError tell a first
     * attempt (0) from a retry.
     */
    private void loadAdapter(final Context context, final String key, final BaseAdAdapter adapter) {
        if (!Util.isNetworkAvailable(context)) {
            return;
        }
        try {
            String count = "" + (retryCounts.get(key) == null ? 0 : retryCounts.get(key));
            loadingAds.put(key, adapter);
            AdsLogger.debug(configItem.getPlacementId() + ": " + key + ": load开始");
            adapter.load(new LoadCallback() {
                @Override
                public void onLoaded() {
                    try {
                        // Callbacks for a key that a config change removed from allAffInfos are
                        // ignored and leave the maps and counters untouched.
                        if (containsAffKey(key)) {
                            activeLoads.decrementAndGet();
                            AdsLogger.debug(configItem.getPlacementId() + ": LoadCallback: " + key + " onLoaded，加载成功");
                            // Success clears the retry counter, so a later failure of this key
                            // starts its retries again from 0.
                            retryCounts.remove(key);
                            HashMap<String, String> m = new HashMap<>();
                            if (adapter != null && adapter.getAffInfo() != null && adapter.getAffInfo().json != null) {
                                m.put("__aff_info", URLEncoder.encode(adapter.getAffInfo().json, "UTF-8"));
                            }
                            m.put("__ad_id", configItem.getPlacementId());
                            m.put("__count", count);
                            m.put("__req_id ", adapter.getRequestId());
                            TrackingHelper.build().setKey(getLogKey("LOADOK")).addParams(m).log();
                            loadingAds.remove(key);
                            // The adapter is stored in its recycled state; peek calls
                            // restoreForPreload before handing it out.
                            adapter.recycleForPreload();
                            loadedAds.put(key, adapter);
                            if (callback != null) {
                                callback.onLoaded();
                            }
                        } else {
                            AdsLogger.debug("the key " + key + " has be removed.");
                        }
                    } catch (Throwable e) {
                        AdsLogger.error(e.getMessage());
                        TrackingHelper.build().error("ParallelRequestStrategy loadAd onLoaded: " + e.getMessage());
                    }
                }

                @Override
                public void onError(int code) {
                    try {
                        if (containsAffKey(key)) {
                            if (activeLoads.get() > 0) {
                                activeLoads.decrementAndGet();
                            }
                            AdsLogger.debug(configItem.getPlacementId() + ": LoadCallback: " + key + " onError，加载失败");
                            loadingAds.remove(key);
                            // A backup affiliate is promoted only when nothing is loaded, the
                            // queues were split (primaryCount > 0) and this was not a retry.
                            // Example: with primaryCount 2 and affiliates A, B, C, a first-attempt
                            // failure of A moves C into loadQueue and queues a new fillUp pass
                            // that requests C.
                            boolean waitReq = true;
                            if (loadedAds == null || loadedAds.isEmpty()) {
                                if (retryCounts.containsKey(key) && retryCounts.get(key) != 0) {
                                    waitReq = false;
                                }
                                if (primaryCount > 0 && waitReq) {
                                    if (loadedAds.isEmpty() && waitingQueue != null && !waitingQueue.isEmpty()) {
                                        AffInfo affInfo = waitingQueue.get(0);
                                        loadQueue.add(affInfo);
                                        waitingQueue.remove(0);
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                fillUp(context);
                                            }
                                        });
                                    }
                                }
                            }
                            // The failure event is logged only for the first attempt (count 0), so
                            // a failing retry chain logs a single LOADNOK.
                            if (Integer.parseInt(count) == 0) {
                                HashMap<String, String> m = new HashMap<>();
                                if (adapter != null && adapter.getAffInfo() != null && adapter.getAffInfo().json != null) {
                                    m.put("__aff_info", URLEncoder.encode(adapter.getAffInfo().json, "UTF-8"));
                                }
                                m.put("__ad_id", configItem.getPlacementId());
                                m.put("__count", count);
                                m.put("__req_id ", adapter.getRequestId());
                                TrackingHelper.build().setKey(getLogKey("LOADNOK")).addParams(m).log();
                            }
                            // Every failure of a key still in the config goes to scheduleRetry,
                            // which decides whether any attempts remain.
                            scheduleRetry(context, key, adapter);
                        } else {
                            AdsLogger.debug("the key " + key + " has be removed.");
                        }
                    } catch (Throwable e) {
                        AdsLogger.error(e.getMessage());
                        TrackingHelper.build().error("ParallelRequestStrategy loadAd onError: " + e.getMessage());
                    }
                }
            });

            HashMap<String, String> map = new HashMap<>();
            if (adapter != null && adapter.getAffInfo() != null && adapter.getAffInfo().json != null) {
                map.put("__aff_info", URLEncoder.encode(adapter.getAffInfo().json, "UTF-8"));
            }
            map.put("__ad_id", configItem.getPlacementId());
            map.put("__count", count);
            map.put("__req_id ", adapter.getRequestId());
            String data = LocalReportManager.getInstance().getReportData(BeldedorAdsSdk.getContext().getApplicationContext());
            if (!TextUtils.isEmpty(data)) {
                map.put("__dynamic_key", data);
            }
            // Logged after adapter.load returns, so if the adapter calls back synchronously the
            // LOADOK or LOADNOK event is recorded before this LOAD event.
            TrackingHelper.build().setKey(getLogKey("LOAD")).addParams(map).log();
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy loadAd: " + e.getMessage());
        }
    }

    private boolean containsAffInfo(AffInfo affInfo) {
        if (affInfo == null) {
            return false;
        }
        return containsAffKey(affInfo.getKey());
    }

    /**
     * Linear search of allAffInfos by key. It returns false when the list is null, so fillUp and
     * the load callbacks then treat every key as removed.
     */
    private boolean containsAffKey(String affKey) {
        if (allAffInfos != null) {
            for (AffInfo info : allAffInfos) {
                if (info.getKey().equals(affKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Retries stop once the count reaches the maximum retry count, which then starts again from 0
     * for the key's next load; each retry is delayed by the
     * delay configured for the current count and is skipped if the network is down when the delay
     * ends.
     */
    private void scheduleRetry(final Context context, final String key, final BaseAdAdapter adapter) {
        int retrys = AdTimingConfig.getInstance().getMaxRetryCount();
        // Example with a maximum of 3: failures see counts 0, 1 and 2 and schedule retries that
        // store 1, 2 and 3. The next failure sees 3, which is not below the maximum, so the entry
        // is removed and no further retry is made.
        int count = retryCounts.get(key) == null ? 0 : retryCounts.get(key);
        if (count < retrys) {
            final long delay = AdTimingConfig.getInstance().getRetryDelay(count);
            AdsLogger.debug(configItem.getPlacementId() + ": " + key + ": " + delay + "ms后重试");
            Helper.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    // A retry skipped because the network is down is not rescheduled, and its
                    // counter keeps its old value.
                    if (Util.isNetworkAvailable(context)) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The counter is written just before the retried load, so that
                                // load's count string and tracking events carry the new attempt
                                // number.
                                retryCounts.put(key, count + 1);
                                AdsLogger.debug(configItem.getPlacementId() + ": " + key + ": 重试开始");
                                loadAdapter(context, key, adapter);
                                // Counts the retried request as in flight for the stagger
                                // throttle; the callback of the load just started lowers it again.
                                activeLoads.incrementAndGet();
                            }
                        });
                    }
                }
            }, delay);
        } else {
            retryCounts.remove(key);
        }
    }

    /**
     * After 60,000 ms, removes the key from loadingAds if it is still there and lowers
     * activeLoads, never below 0. It checks only the key, not which adapter is stored under it.
     */
    private void removeLoadingTimeout(final String key) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                if (loadingAds.containsKey(key)) {
                    AdsLogger.debug("removeLoadingTimeout: " + key);
                    loadingAds.remove(key);
                    if (activeLoads.get() > 0) {
                        activeLoads.decrementAndGet();
                    }
                }
            }
        }, 60 * 1000);
    }

    /**
     * Maps the ad type to a tracking event prefix. Other ad types, or a failure while reading
     * configItem, yield an empty string.
     */
    private String getLogKey(String suffix) {
        try {
            if (configItem.getAdType() == AdType.INTERSTITIAL) {
                return "_NEW_IL_" + suffix;
            } else if (configItem.getAdType() == AdType.REWARDVIDEO) {
                return "_NEW_RDA_" + suffix;
            } else if (configItem.getAdType() == AdType.EXIT) {
                return "_NEW_ETA_" + suffix;
            }
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy getLogKey: " + e.getMessage());
        }
        return "";
    }

    /**
     * True only for a BootConfigItem whose placement type is "boot"; such placements skip both the
     * fillUp stagger and the random preload jitter.
     */
    private boolean isBootPlacement() {
        if (configItem != null && configItem instanceof BootConfigItem
            && ((BootConfigItem) configItem).getPlacementType().equals("boot")) {
            return true;
        }
        return false;
    }

    @Override
    public Map<String, BaseAdAdapter> getReadyAds() {
        for (String key : loadedAds.keySet()) {
            BaseAdAdapter adapter = loadedAds.get(key);
            if (adapter != null && !adapter.isValid()) {
                loadedAds.remove(key);
            }
        }
        return loadedAds;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void load(final Context context) {
        AdsLogger.debug("ParallelRequestStrategy load is called: " + configItem.getPlacementId());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fillUp(context);
            }
        });
    }

    @Override
    public BaseAdAdapter peek(final Context context, boolean remove) {
        return peek(context, remove, null, true);
    }

    @Override
    public BaseAdAdapter peek(final Context context, boolean remove, String affTag, boolean preload) {
        AdsLogger.debug("ParallelRequestStrategy peek remove: " + remove + " platform: " + affTag);
        BaseAdAdapter ret = null;
        try {
            if (loadedAds != null && !loadedAds.isEmpty()) {
                if (affTag != null) {
                    for (String key : loadedAds.keySet()) {
                        BaseAdAdapter adapter = loadedAds.get(key);
                        if (adapter != null && adapter.getType().equals(affTag)) {
                            if (adapter.isValid()) {
                                ret = adapter;
                                ret.restoreForPreload();
                                if (remove) {
                                    loadedAds.remove(key);
                                }
                                break;
                            } else {
                                loadedAds.remove(key);
                                break;
                            }
                        }
                    }
                }
                // Without a tag match, falls back to allAffInfos order, so affiliates listed
                // earlier in the config win; invalid adapters met along the way are dropped.
                if (ret == null && allAffInfos != null) {
                    ArrayList<AffInfo> temp = new ArrayList<>(allAffInfos);
                    if (temp != null && !temp.isEmpty()) {
                        for (AffInfo affInfo : temp) {
                            String key = affInfo.getKey();
                            BaseAdAdapter adapter = loadedAds.get(key);
                            if (adapter != null) {
                                if (adapter.isValid()) {
                                    ret = adapter;
                                    ret.restoreForPreload();
                                    if (remove) {
                                        loadedAds.remove(key);
                                    }
                                    break;
                                } else {
                                    loadedAds.remove(key);
                                }
                            }
                        }
                    }
                }
            }
            // Queues a fillUp pass to replace what may have been taken; it runs whether or not an
            // adapter was found.
            if (preload) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        fillUp(context);
                    }
                });
            }
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            TrackingHelper.build().error("ParallelRequestStrategy peek: " + e.getMessage());
            if (preload) {
                // After an exception the refill goes through Helper.runOnWorkThread instead of the
                // executor.
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        fillUp(context);
                    }
                });
            }
            ret = null;
        }
        return ret;
    }

    @Override
    public void preload(Context context) {
        AdsLogger.debug("ParallelRequestStrategy preload is called: " + configItem.getPlacementId());
        final long timeFromInit = System.currentTimeMillis() - BeldedorAdsSdk.getInitTimestamp();
        // Waits until the ad type's initial delay since SDK init has passed, then adds the
        // placement's preload delay. Example: an initial delay of 5000 ms, 2000 ms since init and
        // a preload delay of 1000 ms give 3000 + 1000 = 4000 ms; once 5000 ms have passed, the
        // first part is 0.
        long delayFromLastAds = Math.max(AdTimingConfig.getInstance().getInitialDelay(configItem.getAdType()) - timeFromInit, 0);
        final long delay = delayFromLastAds + configItem.getPreloadDelay();
        AdsLogger.debug("xxxx ===: " + configItem.getPlacementId() + ": 根据延迟配置，" + delay + "ms后开始预加载");
        // The task is built when none exists, or once more when the first Activity context
        // arrives. After that the stored context is kept even if later calls pass another
        // Activity.
        if (preloadTask == null || (!preloadScheduled && context instanceof Activity)) {
            if (context instanceof Activity) {
                preloadScheduled = true;
            }
            final Context finalContext = context;
            preloadTask = new Runnable() {
                @Override
                public void run() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            fillUp(finalContext);
                        }
                    });
                }
            };
        }
        if (OnlineConfig.getInstance().optimizeLoading && !isBootPlacement()) {
            // Removing the pending task before posting it keeps at most one scheduled preload, so
            // repeated calls postpone it rather than stack.
            Helper.removeOnWorkThread(preloadTask);
            // Random jitter of 0 to 599 ms is added when the delay is below 1 ms, and 0 to 299 ms
            // otherwise, spreading out placements whose preloads would start at the same moment.
            long random = delay < 1 ? 600 : 300;
            long rand = Math.abs(new Random().nextInt((int) random));
            AdsLogger.debug("xxxx ===: R " + rand + ",D " + delay);
            Helper.runOnWorkThread(preloadTask, rand + delay);
        } else {
            Helper.removeOnWorkThread(preloadTask);
            Helper.runOnWorkThread(preloadTask, delay);
        }
    }

    @Override
    public void setConfigItem(ConfigItem configItem) {
        if (this.configItem != configItem) {
            previousConfigItem = this.configItem;
            this.configItem = configItem;
            if (this.configItem == null) {
                primaryCount = 0;
                if (allAffInfos != null) {
                    allAffInfos.clear();
                }
                loadQueue.clear();
                waitingQueue.clear();
                if (preloadTask != null) {
                    Helper.removeOnWorkThread(preloadTask);
                    preloadTask = null;
                }
            } else {
                try {
                    HashMap<String, String> m = new HashMap<>();
                    m.put("__aff_info", URLEncoder.encode("{FORCP}", "UTF-8"));
                    m.put("__ad_id", configItem.getPlacementId());
                    String data = LocalReportManager.getInstance().getReportData(BeldedorAdsSdk.getContext().getApplicationContext());
                    if (!TextUtils.isEmpty(data)) {
                        m.put("__dynamic_key", data);
                    }
                    TrackingHelper.build().setKey(getLogKey("LOAD")).addParams(m).log();
                } catch (Throwable err) {
                }
                // Example with five affiliates: primaryCount 2 loads the first two and holds three
                // in waitingQueue, -1 loads all five, and 0 leaves both queues empty so fillUp
                // requests nothing.
                primaryCount = this.configItem.getPrimaryCount();
                // The item's list is stored as returned and becomes the membership set for
                // containsAffKey and the preference order for peek.
                allAffInfos = this.configItem.getAffInfos();
                loadQueue.clear();
                waitingQueue.clear();
                if (allAffInfos != null) {
                    if (primaryCount < 0) {
                        loadQueue.addAll(allAffInfos);
                    } else {
                        if (primaryCount != 0) {
                            for (int i = 0; i < allAffInfos.size(); i++) {
                                if (i < primaryCount) {
                                    loadQueue.add(allAffInfos.get(i));
                                } else {
                                    waitingQueue.add(allAffInfos.get(i));
                                }
                            }
                        }
                    }
                }
                // Matching is by affName against loadQueue only, so a previous affiliate whose
                // name now sits only in waitingQueue is purged as well; removal uses the previous
                // AffInfo's key.
                if (previousConfigItem != null && previousConfigItem.getAffInfos() != null
                    && !previousConfigItem.getAffInfos().isEmpty()) {
                    for (AffInfo affInfo : previousConfigItem.getAffInfos()) {
                        boolean exist = false;
                        for (AffInfo aff : loadQueue) {
                            if (affInfo.affName.equals(aff.affName)) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            loadedAds.remove(affInfo.getKey());
                            loadingAds.remove(affInfo.getKey());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setFactory(AdAdapterFactory factory) {
        this.factory = factory;
    }

    @Override
    public void setLoadCallback(RequestCallback callback) {
        this.callback = callback;
        if (loadedAds.size() > 0) {
            callback.onLoaded();
        }
    }

}

/*
 * Keeps the online config's global settings in one process-wide instance that setters fill and
 * getters read back. getInstance creates it lazily under the class lock, but the fields themselves
 * are plain, and only the delay_loading map is built for concurrent use. Retry waits come from a
 * per-attempt array and load delays from a per-ad-type map, and each falls back to 0 when nothing
 * was set.
 */
package com.beldedor.ads.manager.global;

import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The online config's global entries (times in milliseconds): version, retries, load delays, the
 * inner ads and their resource.
 */
public class AdTimingConfig {
    /**
     * Created on the first getInstance call and kept for the life of the process. No method here
     * resets it, so values from an earlier parse stay until a setter overwrites them.
     */
    private static AdTimingConfig instance;

    private long ttl;
    private long logLevel;
    private String location;
    private String version;
    private String innerAdsResource;
    private long innerAdsResourceSize;
    private String innerAdsResourceMd5;
    private List<AdCreative> innerAdsList;
    private int retryTimes;
    /**
     * Holds one wait per retry attempt, indexed by how many retries came before it. The field is
     * null until setRetryLimits runs, and getRetryDelay treats null as no wait.
     */
    private long[] retryLimits;
    /**
     * A concurrent map, so delays can be set and read from different threads without a lock. It
     * rejects null keys, so a null AdType throws in both setDelayLoading and getInitialDelay.
     */
    private final Map<AdType, Long> delayLoading = new ConcurrentHashMap<AdType, Long>();
    private String moreListTagName;
    private String moreListUrl;
    private List<String> affNames;

    /**
     * Synchronized so that two threads arriving first at the same moment still share one instance.
     */
    public static synchronized AdTimingConfig getInstance() {
        if (instance == null) {
            instance = new AdTimingConfig();
        }
        return instance;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public void setLogLevel(long logLevel) {
        this.logLevel = logLevel;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getInnerAdsResource() {
        return innerAdsResource;
    }

    public void setInnerAdsResource(String innerAdsResource) {
        this.innerAdsResource = innerAdsResource;
    }

    public long getInnerAdsResourceSize() {
        return innerAdsResourceSize;
    }

    public void setInnerAdsResourceSize(long innerAdsResourceSize) {
        this.innerAdsResourceSize = innerAdsResourceSize;
    }

    public String getInnerAdsResourceMd5() {
        return innerAdsResourceMd5;
    }

    public void setInnerAdsResourceMd5(String innerAdsResourceMd5) {
        this.innerAdsResourceMd5 = innerAdsResourceMd5;
    }

    public List<AdCreative> getInnerAdsList() {
        return innerAdsList;
    }

    public void setInnerAdsList(List<AdCreative> innerAdsList) {
        this.innerAdsList = innerAdsList;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public void setRetryLimits(long[] retryLimits) {
        this.retryLimits = retryLimits;
    }

    /**
     * How often a failed aff load is retried (retry_times.times).
     */
    public int getMaxRetryCount() {
        return retryTimes;
    }

    /**
     * The wait before the retry that follows count earlier retries; 0 without limits.
     */
    public long getRetryDelay(int count) {
        // Example: with limits {1000, 5000}, count 0 gives 1000 and count 1 gives 5000. Count 2
        // runs past the array and gives 0. A negative count would throw.
        return retryLimits == null || count >= retryLimits.length ? 0 : retryLimits[count];
    }

    public void setDelayLoading(AdType type, long delay) {
        delayLoading.put(type, delay);
    }

    /**
     * The delay_loading of the ad type, counted from the SDK's init.
     */
    public long getInitialDelay(AdType type) {
        Long delay = delayLoading.get(type);
        // An ad type with no entry gets no delay; otherwise the stored Long is unboxed.
        return delay == null ? 0 : delay;
    }

    public void setMoreListTagName(String moreListTagName) {
        this.moreListTagName = moreListTagName;
    }

    public String getMoreListUrl() {
        return moreListUrl;
    }

    public void setMoreListUrl(String moreListUrl) {
        this.moreListUrl = moreListUrl;
    }

    /**
     * The aff names of the last parse (null when dex loading was off for it).
     */
    public List<String> getAffNames() {
        return affNames;
    }

    public void setAffNames(List<String> affNames) {
        this.affNames = affNames;
    }
}

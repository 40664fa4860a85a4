package com.beldedor.ads.adapter.common;

/**
 * One entry of a placement's "affs" list: the network and its ids, as the online config gives
 * them.
 */
public class AffInfo {
    /**
     * Fixed for the entry's life, and part of getKey.
     */
    public final AdType adType;
    public String affName;
    public String affKey;
    public long ttl;
    public String json;
    public String placementId;
    public String appKey;
    public String accountId;
    public String apiKey;
    public int spotId;
    public String appId;
    public long autoClose;
    public String layout;
    public String vungleIds;
    public int cType;
    public String adUnitId;
    public String rewardId;
    public String exitAdsType;
    public int listNumber;
    public boolean showMore;
    public String zoneId;
    public String appSign;
    public String mediaId;
    public String publisherId;

    public AffInfo(AdType adType) {
        this.adType = adType;
    }

    /**
     * The same entry parsed again gives the same key, so a strategy keeps its loaded ads across
     * a config refresh.
     */
    public String getKey() {
        // Example: an EXIT entry named exit_inner_single gives "EXIT_exit_inner_single_" plus its
        // json's hashCode. A missing json counts as 0. Any change to the json gives a new key.
        return adType + "_" + affName + "_" + (json == null ? 0 : json.hashCode());
    }

    @Override
    public String toString() {
        // Prints "null" when json is missing.
        return String.valueOf(json);
    }
}

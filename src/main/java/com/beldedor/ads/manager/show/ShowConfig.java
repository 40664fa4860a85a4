package com.beldedor.ads.manager.show;

import java.util.HashMap;
import java.util.Map;

/**
 * How a placement's ads are shown: delay, interval, daily count and the network order per show
 * type, as the online config gives them.
 */
public class ShowConfig {
    private final String placementId;
    private long delayShow;
    private int intervalTime;
    private int dailyShowTimes;
    /**
     * Both show orders share this map keyed by net, so a later call for the same net replaces the
     * earlier type.
     */
    private final Map<String, String> showOrder = new HashMap<String, String>();

    public ShowConfig(String placementId) {
        this.placementId = placementId;
    }

    public void setDelayShow(long delayShow) {
        this.delayShow = delayShow;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public void setDailyShowTimes(int dailyShowTimes) {
        this.dailyShowTimes = dailyShowTimes;
    }

    /**
     * Same map as addVideoShowOrder.
     */
    public void addInterstitialShowOrder(String net, String type) {
        showOrder.put(net, type);
    }

    public void addVideoShowOrder(String net, String type) {
        showOrder.put(net, type);
    }
}

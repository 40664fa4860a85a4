/*
 * Kinds of placement. AdAdapterFactory.forType has factories only for INTERSTITIAL, REWARDVIDEO
 * and EXIT.
 */
package com.beldedor.ads.adapter.common;

public enum AdType {
    BANNER, RECTANGLE, INTERSTITIAL, REWARDVIDEO, EXIT, ICON
}

package com.batmobi;

/** Stand-in for Batmobi's ad types. */
public enum BatAdType {
    INTERSTITIAL_320X480;

    public int getType() {
        return ordinal();
    }
}

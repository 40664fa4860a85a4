package com.applovin.sdk;

/** Stand-in for AppLovin's ad. */
public interface AppLovinAd {
}

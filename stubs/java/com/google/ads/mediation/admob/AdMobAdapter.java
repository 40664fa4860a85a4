package com.google.ads.mediation.admob;

/** Stand-in for Google Mobile Ads' AdMob mediation adapter (the key of a request's extras). */
public class AdMobAdapter {
}

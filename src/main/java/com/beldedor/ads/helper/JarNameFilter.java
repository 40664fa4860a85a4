/*
 * Tells, network by network, whether that network's SDK ships with the app by looking up one class
 * from it. Nothing is cached, so each call repeats the class lookup.
 */
package com.beldedor.ads.helper;

/**
 * Which network SDKs the app was built with: a network is enabled when a class of its SDK is
 * present.
 */
public class JarNameFilter {

    /**
     * Class.forName also initializes the class it finds, so the first check for a network runs
     * that class's static initializers.
     */
    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            // Catching Throwable, not only ClassNotFoundException, means a class that is present
            // but fails to link or initialize also counts as absent.
            return false;
        }
    }

    public static boolean isAdMobEnabled() {
        // Each check probes one class only, so an SDK build without that exact class reads as
        // disabled even when its other classes are bundled.
        return hasClass("com.google.android.gms.ads.InterstitialAd");
    }

    public static boolean isFacebookEnabled() {
        return hasClass("com.facebook.ads.InterstitialAd");
    }

    public static boolean isVungleEnabled() {
        return hasClass("com.vungle.ads.VungleAds");
    }

    public static boolean isPlayableAdsEnabled() {
        return hasClass("com.playableads.PlayableInterstitial");
    }

    /**
     * The inner PlayableAds network runs on the same SDK.
     */
    public static boolean isPlayableAdsInnerEnabled() {
        // This makes the same probe as isPlayableAdsEnabled, so the two answers always agree.
        return isPlayableAdsEnabled();
    }

    public static boolean isUnityEnabled() {
        return hasClass("com.unity3d.ads.UnityInterstitial");
    }

    public static boolean isMobvistaEnabled() {
        return hasClass("com.mobvista.msdk.MobVistaSDK");
    }

    public static boolean isVkEnabled() {
        return hasClass("com.vk.ads.InterstitialAd");
    }

    public static boolean isAppLovinEnabled() {
        return hasClass("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean isBatmobiEnabled() {
        return hasClass("com.batmobi.BatmobiLib");
    }

    public static boolean isInMobiEnabled() {
        return hasClass("com.inmobi.ads.InMobiInterstitial");
    }

    public static boolean isIronSourceEnabled() {
        return hasClass("com.ironsource.mediationsdk.IronSource");
    }

    public static boolean isDapEnabled() {
        return hasClass("com.duapps.ad.base.DuAdNetwork");
    }

    public static boolean isNendEnabled() {
        return hasClass("net.nend.ads.NendInterstitial");
    }

    public static boolean isGdtEnabled() {
        return hasClass("com.gdt.ads.InterstitialAD");
    }

    public static boolean isYouAppiEnabled() {
        return hasClass("com.youappi.ads.YouAppiAd");
    }

    public static boolean isDomobEnabled() {
        return hasClass("com.pad.android_independent_video_sdk.IndependentVideoManager");
    }

    public static boolean isMaioEnabled() {
        return hasClass("jp.maio.sdk.android.MaioAds");
    }
}

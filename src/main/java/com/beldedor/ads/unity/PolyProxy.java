package com.beldedor.ads.unity;

import com.beldedor.ads.tool.AdsLogger;
import com.unity3d.player.UnityPlayer;

/**
 * What Unity calls (static methods, from C# through AndroidJavaClass("com.beldedor.ads.unity.PolyProxy"))
 * after the app has started the SDK with BeldedorAdsSdk.init. Each call hands the game's activity
 * (UnityPlayer.currentActivity) to the bridges, then forwards to them.
 * <p>
 * Events come back through UnityPlayer.UnitySendMessage to the game object {@value #GAME_OBJECT}:
 * the method is the event's name (interstitial_didloadsuccess, interstitial_didloadfail,
 * interstitial_didshow, interstitial_didclick, interstitial_didclose, banner_didshow,
 * banner_didclick, banner_didremove) and the message is "placeId|text", e.g.
 * "banner_main|removeBanner() success, at:banner_main".
 */
public class PolyProxy {
    public static final String GAME_OBJECT = "BeldedorAdSDK";

    /**
     * Both bridges share this one callback. It packs the placement and the text into the single
     * string UnitySendMessage carries.
     */
    private static final PolyProxyCallback callback = new PolyProxyCallback() {
        @Override
        public void invokeUnitySendMessage(String function, String msg, String placeId) {
            // The message is the placement id, then "|", then the text.
            UnityPlayer.UnitySendMessage(GAME_OBJECT, function, placeId + "|" + msg);
        }
    };

    private static BeldedorAdSDKUnityInterstitialImpl interstitial() {
        BeldedorAdSDKUnityInterstitialImpl impl = BeldedorAdSDKUnityInterstitialImpl.getInstance();
        // This is set again on every call so the bridges always hold the activity Unity has now,
        // which may have been recreated since.
        impl.setActivity(UnityPlayer.currentActivity);
        impl.setPolyProxyCallback(callback);
        return impl;
    }

    private static BeldedorAdSDKUnityBannerImpl banner() {
        BeldedorAdSDKUnityBannerImpl impl = BeldedorAdSDKUnityBannerImpl.getInstance();
        impl.setGameActivity(UnityPlayer.currentActivity);
        impl.setPolyProxyCallback(callback);
        return impl;
    }

    public static void loadInterstitial(String placeId) {
        interstitial().loadInterstitial(placeId);
    }

    public static boolean isInterstitialReady(String placeId) {
        return interstitial().isInterstitialReady(placeId);
    }

    public static void showInterstitial(String placeId) {
        interstitial().showInterstitial(placeId);
    }

    /**
     * Shows the placement's banner at the top (layout 0) or the bottom (layout 1) of the screen.
     */
    public static void showBanner(String placeId, int layout) {
        banner().showBanner(placeId, layout);
    }

    public static void removeBanner(String placeId) {
        banner().removeBanner(placeId);
    }

    /**
     * Only the banner bridge hears focus changes. Interstitials are not told.
     */
    public static void onApplicationFocus(boolean hasFocus) {
        banner().onApplicationFocus(hasFocus);
    }

    /**
     * Lets the C# side write to the SDK's log.
     */
    public static void logi(String tag, String msg) {
        AdsLogger.info(tag + " " + msg);
    }
}

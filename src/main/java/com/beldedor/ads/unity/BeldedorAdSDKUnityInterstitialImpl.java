/*
 * Drives interstitial ads for a Unity game, one wrapper per placement id, and forwards load, show,
 * click and close events to Unity through PolyProxyCallback. The load, readiness and show entry
 * points all go through getOrCreateWrapper, which reuses the wrapper stored for the id or builds a
 * new one bound to the current activity. setActivity must be called first; with no activity, each
 * entry point does nothing or returns false. Closing an ad removes its wrapper from the map, so
 * the next call for that id builds a new wrapper whose displayed flag starts false.
 */
package com.beldedor.ads.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAd;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialAdListener;
import com.beldedor.ads.wrapper.interstitial.BeldedorInterstitialLoadCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeldedorAdSDKUnityInterstitialImpl {
    private static BeldedorAdSDKUnityInterstitialImpl instance = null;

    /**
     * Created on first use in getOrCreateWrapper. Every wrapper that can close was made there, so
     * onClosed always finds the map set.
     */
    private Map<String, BeldedorInnerInterstitialWrapper> wrappers;

    /**
     * Held strongly and passed to each new wrapper. Replacing it affects only wrappers created
     * afterwards.
     */
    private Activity activity;

    private PolyProxyCallback polyProxyCallback;

    public static BeldedorAdSDKUnityInterstitialImpl getInstance() {
        synchronized (BeldedorAdSDKUnityInterstitialImpl.class) {
            if (instance == null) {
                instance = new BeldedorAdSDKUnityInterstitialImpl();
            }
            return instance;
        }
    }

    /**
     * 获取或者创建一个 AdWrapper
     *
     * @param cpPlaceId 广告位 id
     * @return BeldedorInnerInterstitialWrapper
     */
    private BeldedorInnerInterstitialWrapper getOrCreateWrapper(String cpPlaceId) {
        if (wrappers == null) {
            wrappers = new ConcurrentHashMap<String, BeldedorInnerInterstitialWrapper>(4);
        }

        BeldedorInnerInterstitialWrapper adWrapper = null;
        synchronized (wrappers) {
            if (wrappers.containsKey(cpPlaceId)) {
                adWrapper = wrappers.get(cpPlaceId);
            }
        }
        // A missing or closed id gets a new wrapper that listens to itself and reports to
        // innerCallback. For example: load id A, show it, close it, then call showInterstitial for
        // A, and a new wrapper is built.
        if (adWrapper == null) {
            adWrapper = new BeldedorInnerInterstitialWrapper(activity, cpPlaceId);
            adWrapper.setBeldedorInterstitialAdListener(adWrapper);
            adWrapper.placeId = cpPlaceId;
            adWrapper.callback = innerCallback;
            synchronized (wrappers) {
                wrappers.put(cpPlaceId, adWrapper);
            }
        }
        return adWrapper;
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setPolyProxyCallback(PolyProxyCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }

    /**
     * 插页是否可以展示, 如果插页广告没有缓存，则实际上没有广告可以展示
     *
     * @param cpPlaceId 广告位id
     * @return true | False
     */
    protected boolean isInterstitialReady(String cpPlaceId) {
        // Asking about an unknown id also creates and stores a wrapper for it, but does not load
        // it.
        boolean res = false;
        if (null != activity) {
            BeldedorInnerInterstitialWrapper adWrapper = getOrCreateWrapper(cpPlaceId);
            PolyProxy.logi("Innter ===>", "showInterstitial : " + adWrapper + ",cpPlaceId: " + cpPlaceId);
            if (adWrapper != null) {
                res = adWrapper.isReady();
            }
        }
        return res;
    }

    protected void loadInterstitial(String cpPlaceId) {
        if (null != activity) {
            // An empty or null id is rejected with a log entry and no message to Unity.
            if (TextUtils.isEmpty(cpPlaceId)) {
                PolyProxy.logi("Innter ===>", "插件回调对象依赖的cp广告位不能为空");
                return;
            }
            BeldedorInnerInterstitialWrapper wrapper = getOrCreateWrapper(cpPlaceId);
            if (wrapper != null) {
                wrapper.loadAd();
            }
        }
    }

    /**
     * 展示插页广告
     *
     * @param cpPlaceId 广告位id
     */
    protected void showInterstitial(String cpPlaceId) {
        if (null != activity) {
            BeldedorInnerInterstitialWrapper wrapper = getOrCreateWrapper(cpPlaceId);
            PolyProxy.logi("Innter ===>", "showInterstitial : " + cpPlaceId + ", loadview: " + wrapper.displayed + ",ready: " + wrapper.isReady());
            // displayed becomes true once the SDK reports display and is never reset, so a given
            // wrapper is shown at most once.
            if (!wrapper.displayed && wrapper.isReady()) {
                PolyProxy.logi("Innter ===>", "showInterstitial show()");
                wrapper.show();
            }
        }
    }

    /**
     * Turns wrapper events into Unity message names, each sent with the wrapper's placement id.
     */
    private BeldedorInnerInterstitialWrapper.InnerInterstitialCallback innerCallback = new BeldedorInnerInterstitialWrapper.InnerInterstitialCallback() {

        @Override
        public void onDisplayed(BeldedorInnerInterstitialWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage("interstitial_didshow", "Interstitial Ad onDisplayed()", wrapper.placeId);
            }
        }

        @Override
        public void onClicked(BeldedorInnerInterstitialWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage("interstitial_didclick", "Interstitial Ad onClicked()", wrapper.placeId);
            }
        }

        @Override
        public void onClosed(BeldedorInnerInterstitialWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage("interstitial_didclose", "Interstitial Ad onClosed()", wrapper.placeId);
            }
            // Removing the wrapper on close is what makes the next request for this id start over
            // with a new wrapper.
            synchronized (wrappers) {
                if (wrappers.containsKey(wrapper.placeId)) {
                    wrappers.remove(wrapper.placeId);
                }
            }
        }

        @Override
        public void onLoadFailed(BeldedorInnerInterstitialWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage("interstitial_didloadfail", "Interstitial Ad loadfail()", wrapper.placeId);
            }
        }

        @Override
        public void onLoadSuccessed(BeldedorInnerInterstitialWrapper wrapper) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage("interstitial_didloadsuccess", "Interstitial Ad loadsuccess()", wrapper.placeId);
            }
        }
    };

    /**
     * Interstitial ad for one placement id, and its own display, click and close listener. Load
     * results arrive separately through loadCallback.
     */
    private static class BeldedorInnerInterstitialWrapper extends BeldedorInterstitialAd implements
            BeldedorInterstitialAdListener {
        String placeId;
        boolean displayed;
        InnerInterstitialCallback callback;
        /**
         * Created on the first loadAd and reused for every later load of this wrapper.
         */
        BeldedorInterstitialLoadCallback loadCallback;

        public BeldedorInnerInterstitialWrapper(final Activity activity, String cpPlaceId) {
            super(activity, cpPlaceId);
        }

        public void loadAd() {
            if (loadCallback == null) {
                loadCallback = new BeldedorInterstitialLoadCallback() {
                    @Override
                    public void onLoadFailed(String placeId) {
                        if (callback != null) {
                            callback.onLoadFailed(BeldedorInnerInterstitialWrapper.this);
                        }
                    }

                    @Override
                    public void onLoadSuccessed(String placeId) {
                        if (callback != null) {
                            callback.onLoadSuccessed(BeldedorInnerInterstitialWrapper.this);
                        }
                    }
                };
            }
            // Results come back through loadCallback, which ignores the placeId it is given and
            // reports this wrapper instead.
            load(loadCallback);
        }

        @Override
        public void onDisplayed() {
            // Marks the wrapper as used before Unity is told, so showInterstitial will not show it
            // again.
            displayed = true;
            if (callback != null) {
                callback.onDisplayed(BeldedorInnerInterstitialWrapper.this);
            }
        }

        @Override
        public void onClicked() {
            if (callback != null) {
                callback.onClicked(BeldedorInnerInterstitialWrapper.this);
            }
        }

        @Override
        public void onClosed() {
            if (callback != null) {
                callback.onClosed(BeldedorInnerInterstitialWrapper.this);
            }
        }

        protected interface InnerInterstitialCallback {
            void onDisplayed(BeldedorInnerInterstitialWrapper wrapper);

            void onClicked(BeldedorInnerInterstitialWrapper wrapper);

            void onClosed(BeldedorInnerInterstitialWrapper wrapper);

            void onLoadFailed(BeldedorInnerInterstitialWrapper wrapper);

            void onLoadSuccessed(BeldedorInnerInterstitialWrapper wrapper);
        }
    }

}

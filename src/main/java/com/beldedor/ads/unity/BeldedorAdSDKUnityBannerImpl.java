/*
 * Shows banner ads for a Unity game in separate window panels over the activity, one at the top
 * and one at the bottom, and sends show, click and remove events back through PolyProxyCallback.
 * showBanner builds a banner wrapper for a placement id and stores it in a shared map. It then
 * makes sure the panel for the chosen position exists and starts loading. When the ad reports that
 * it was displayed, the inner callback moves its view into that panel and, for the bottom panel,
 * schedules two position checks. removeBanner takes the wrapper out of the map and empties and
 * hides its panel. setGameActivity must be called before showBanner, or every view operation
 * returns early.
 */
package com.beldedor.ads.unity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.beldedor.ads.wrapper.banner.BeldedorBannerAd;
import com.beldedor.ads.wrapper.banner.BeldedorBannerAdListener;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used as a process-wide singleton through getInstance. The panel fields are only assigned inside
 * runnables posted to the UI thread, while the wrapper map is shared with SDK callbacks.
 */
public class BeldedorAdSDKUnityBannerImpl {
    protected static final String
    /**
     * 广告view被成功展示的回调函数的名称
     */
    Function_Banner_DidShow = "banner_didshow", Function_Banner_DidClick = "banner_didclick";

    protected static final int
    /**
     * 广告位置：顶部或底部
     */
    Banner_Layout_Top = 0, Banner_Layout_Bottom = 1;
    /**
     * One message name serves both outcomes of removeBanner; only the message text tells success
     * and failure apart.
     */
    private static final String Function_Banner_DidRemove = "banner_didremove";
    /**
     * One window panel per position. createFrameView creates each one on first use and it is kept
     * afterwards; removal only empties and hides it.
     */
    private FrameLayout topFrameLayout, bottomFrameLayout;
    /**
     * Held weakly so this singleton does not keep a finished activity alive. Once the activity is
     * collected, showBanner, addAdView and the layout helpers return without doing anything.
     */
    private WeakReference<Activity> mGameActivity;
    /**
     * Maps a placement id to its current wrapper. A second showBanner for the same id replaces the
     * entry, and only ids still present here can put a view on screen.
     */
    private Map<String, BeldedorInnerBannerWrapper> mWrappers = new ConcurrentHashMap<String, BeldedorInnerBannerWrapper>(4);
    private PolyProxyCallback polyProxyCallback;
    private static BeldedorAdSDKUnityBannerImpl instance;

    /**
     * Lazily creates the single instance under the class lock. The field is read again outside the
     * lock for the return.
     */
    protected static BeldedorAdSDKUnityBannerImpl getInstance() {
        synchronized (BeldedorAdSDKUnityBannerImpl.class) {
            if (instance == null) {
                instance = new BeldedorAdSDKUnityBannerImpl();
            }
        }
        return instance;
    }

    /**
     * Bridges SDK events from each wrapper back to this object's panels and to Unity.
     */
    private BeldedorInnerBannerWrapper.InnerCallback innerCallback = new BeldedorInnerBannerWrapper.InnerCallback() {
        /**
         * 判断这个cpplaceid是否存在
         *
         * @param cpPlaceId
         * @return true:是存在的； false:从未请求过的
         */
        @Override
        public boolean existWrapperByPlaceid(String cpPlaceId) {
            // The wrapper checks this before showing anything. An id that was removed or never
            // stored returns false, so a late display event from that banner is ignored.
            boolean exist = mWrappers != null && null != cpPlaceId && mWrappers.get(cpPlaceId) != null;
            PolyProxy.logi("banner ====>", "exist " + "cpPlaceId:" + cpPlaceId + ",exist: " + exist);
            return exist;
        }

        // The wrapper sets displayed, and this method clears it only when a panel exists for the
        // wrapper's layout and the view has been handed to that panel. The show message goes out
        // only in that case. If the panel is not created yet, or the layout is neither 0 nor 1,
        // displayed stays true and Unity hears nothing.
        public void onBannerDisplayed(BeldedorInnerBannerWrapper wrap) {
            if (wrap.displayed) {
                if (wrap.layout == BeldedorAdSDKUnityBannerImpl.Banner_Layout_Top && topFrameLayout != null) {
                    wrap.displayed = false;
                    addAdView(topFrameLayout, wrap.getBannerView(), Banner_Layout_Top);
                } else if (wrap.layout == BeldedorAdSDKUnityBannerImpl.Banner_Layout_Bottom && bottomFrameLayout != null) {
                    wrap.displayed = false;
                    addAdView(bottomFrameLayout, wrap.getBannerView(), Banner_Layout_Bottom);
                    // A bottom banner also gets two delayed position checks. These can pin it to
                    // the physical screen bottom in full screen when a navigation bar height is
                    // found.
                    updateWindowViewToBottom(bottomFrameLayout, Gravity.LEFT | Gravity.BOTTOM);
                }
                if (polyProxyCallback != null && !wrap.displayed) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidShow, "Banner Ad onBannerDisplayed(), at:" + wrap.placeId, wrap.placeId);
                }
            }
        }

        @Override
        public void onBannerClick(BeldedorInnerBannerWrapper wrap) {
            if (polyProxyCallback != null) {
                polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidClick, "Banner Ad onBannerClick(), at:" + wrap.placeId, wrap.placeId);
            }
        }
    };

    /**
     * Makes adView the only child of group, centred horizontally. The work is posted to the UI
     * thread because this is reached from SDK callbacks. Any error during the swap is printed and
     * swallowed.
     */
    private void addAdView(final ViewGroup group, final View adView, final int type) {
        PolyProxy.logi("banner ====>", "addAdView adView is null:" + (adView == null));
        if (null == mGameActivity || mGameActivity.get() == null) {
            return;
        }
        final Activity activity = mGameActivity.get();
        if ((group != null) && (adView != null) && (null != mGameActivity)) {
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PolyProxy.logi("banner ====>", "addAdView groupView removeAllViews, type:" + type);
                    try {
                        // Clears any earlier banner so that each panel holds at most one ad view.
                        group.removeAllViews();
                        PolyProxy.logi("banner ====>", "addAdView groupView groupView");
                        // Panels start GONE in createFrameView and go back to GONE in
                        // removeAdViewFrom, so they have to be made visible again here.
                        if (group.getVisibility() == View.INVISIBLE || group.getVisibility() == View.GONE) {
                            group.setVisibility(View.VISIBLE);
                        }
                        group.addView(adView, params);
                        group.requestLayout();
                        group.postInvalidate();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected void onApplicationFocus(boolean hasFocus) {
    }

    protected void setPolyProxyCallback(PolyProxyCallback polyProxyCallback) {
        this.polyProxyCallback = polyProxyCallback;
    }

    /**
     * Must run before showBanner. A later call changes the activity used for new wrappers, but
     * panels already created stay in their first window because createFrameView only builds a
     * panel while its field is null.
     */
    protected void setGameActivity(Activity mGameActivity) {
        if (this.mGameActivity != null) {
            this.mGameActivity.clear();
        }
        this.mGameActivity = new WeakReference<Activity>(mGameActivity);
    }

    /**
     * Always builds a fresh wrapper. A second call for the same id drops the older wrapper from
     * the map, so its later display events are ignored. Panel creation is queued on the UI thread
     * before loading starts.
     */
    protected void showBanner(String cpPlaceId, int layout) {
        PolyProxy.logi("banner ====>", "showBanner cpPlaceId:" + cpPlaceId + ", layout:" + layout);
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        BeldedorInnerBannerWrapper wrap = new BeldedorInnerBannerWrapper(mGameActivity.get(), cpPlaceId);
        wrap.placeId = cpPlaceId;
        wrap.layout = layout;
        wrap.callback = innerCallback;
        synchronized (mWrappers) {
            mWrappers.put(cpPlaceId, wrap);
        }
        createFrameView(layout);
        wrap.load();
    }

    /**
     * Sends banner_didremove either way: with success text when a wrapper was stored for the id,
     * with fail text otherwise. Only the panel matching the stored wrapper's layout is emptied.
     */
    protected void removeBanner(String cpPlaceId) {
        PolyProxy.logi("banner ====>", "removeBanner cpPlaceId:" + cpPlaceId);
        if (mWrappers != null) {
            BeldedorInnerBannerWrapper wrap = null;
            synchronized (mWrappers) {
                if (mWrappers.containsKey(cpPlaceId)) {
                    wrap = mWrappers.remove(cpPlaceId);
                    PolyProxy.logi("banner ====>", "removeBanner :" + (wrap != null));
                }
            }
            if (wrap != null) {
                if (wrap.layout == Banner_Layout_Top) {
                    removeAdViewFrom(topFrameLayout);
                } else if (wrap.layout == Banner_Layout_Bottom) {
                    removeAdViewFrom(bottomFrameLayout);
                }
                if (polyProxyCallback != null) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove, "removeBanner() success, at:" + cpPlaceId, cpPlaceId);
                }
            } else {
                if (polyProxyCallback != null) {
                    polyProxyCallback.invokeUnitySendMessage(Function_Banner_DidRemove, "removeBanner() fail, at:" + cpPlaceId, cpPlaceId);
                }
            }
        }
    }

    /**
     * Empties and hides the panel on the UI thread. The panel stays attached to the window
     * manager, so the next showBanner reuses it.
     */
    protected void removeAdViewFrom(ViewGroup viewGroup) {
        if (viewGroup == null || null == mGameActivity) {
            return;
        }
        Activity activity = mGameActivity.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PolyProxy.logi("banner ====>", "removeAdViewFrom getChildCount:" + viewGroup.getChildCount());
                        viewGroup.removeAllViews();
                        viewGroup.setVisibility(View.GONE);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Creates the panel for the given layout only while its field is null. If adding it to the
     * window throws, the field is reset to null so a later call tries again. A panel that was
     * created always starts GONE. Layout values other than 0 and 1 create nothing.
     */
    private void createFrameView(int layout) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        final Activity activity = mGameActivity.get();
        if (layout == Banner_Layout_Top) {
            if (topFrameLayout == null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topFrameLayout = new FrameLayout(activity);
                        try {
                            addToWindow(topFrameLayout, Gravity.LEFT | Gravity.TOP);
                        } catch (Throwable e) {
                            topFrameLayout = null;
                            e.printStackTrace();
                        } finally {
                            if (topFrameLayout != null) {
                                topFrameLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        } else {
            if (layout == Banner_Layout_Bottom) {
                if (bottomFrameLayout == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bottomFrameLayout = new FrameLayout(activity);
                            try {
                                addToWindow(bottomFrameLayout, Gravity.LEFT | Gravity.BOTTOM);
                            } catch (Throwable e) {
                                bottomFrameLayout = null;
                                e.printStackTrace();
                            } finally {
                                if (bottomFrameLayout != null) {
                                    bottomFrameLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Attaches view as its own panel window over the activity, using the activity's window
     * manager.
     */
    private void addToWindow(View view, int gravity) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }
        Activity activity = mGameActivity.get();
        final WindowManager windowService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        final WindowManager.LayoutParams winParams = createWindowParams(gravity);
        windowService.addView(view, winParams);
    }

    /**
     * Builds a full-width, content-height panel. TYPE_APPLICATION_PANEL ties it to the activity's
     * window, FLAG_NOT_FOCUSABLE leaves key input with the game, and FLAG_NOT_TOUCH_MODAL lets
     * touches outside the banner reach the window below.
     */
    private WindowManager.LayoutParams createWindowParams(int gravity) {
        WindowManager.LayoutParams winParams = new WindowManager.LayoutParams();

        winParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        winParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        winParams.format = PixelFormat.TRANSLUCENT;
        winParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        winParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        winParams.gravity = gravity;
        return winParams;
    }

    /**
     * True for SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE, because the masked size
     * bucket is compared with >=.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Looks only at FLAG_FULLSCREEN in the activity window's attributes, not at system UI
     * visibility flags.
     */
    private boolean isFullScreen(Activity activity) {
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;

        return (activity.getWindow().getAttributes().flags & fullScreen) == fullScreen;
    }

    /**
     * Returns the full display size including system bars. From API 17 it uses getRealSize, and on
     * API 14 to 16 it calls the raw getters by reflection. Below 14, or if reflection fails, the
     * point stays at 0, or only x is set.
     */
    private Point getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(outPoint);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                outPoint.x = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                outPoint.y = (Integer) mGetRawH.invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }

        return outPoint;
    }

    /**
     * Returns 0 when the device reports a permanent menu key or a hardware back key. Otherwise it
     * looks up a framework dimension: in landscape, tablets use navigation_bar_height_landscape
     * and phones use navigation_bar_width. A missing resource gives id 0, so the result is 0.
     */
    private int getNavBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;

            int resourceId;
            if (isTablet(context)) {
                resourceId = resources.getIdentifier(
                        orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape",
                        "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(
                        orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width",
                        "dimen", "android");
            }

            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        }

        return 0;
    }

    /**
     * Acts only when a navigation bar height was found and the activity is full screen. It then
     * places the panel with top-left gravity at y = real screen height minus view height. For
     * example, a 2340 px screen and a 150 px view give y = 2190. If the view now sits at 2100 on
     * screen, updateViewLayout moves it; if it already sits at 2190, nothing changes.
     */
    private void updateBottomViewLayout(View view) {
        if (mGameActivity == null || mGameActivity.get() == null) {
            return;
        }

        Activity activity = mGameActivity.get();

        WindowManager windowService = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point point = getRealScreenSize(activity);
        boolean isFullScreen = isFullScreen(activity);
        int navHt = getNavBarHeight(activity);

        if (navHt > 0 && isFullScreen) {
            // The gravity passed in here is replaced two lines below, so only the size, type and
            // flags from createWindowParams take effect.
            WindowManager.LayoutParams params = createWindowParams(android.R.attr.gravity);
            params.y = point.y - view.getHeight();
            params.gravity = Gravity.LEFT | Gravity.TOP;
            int[] screenPosition = new int[2];
            view.getLocationOnScreen(screenPosition);

            try {
                if (params.y != screenPosition[1]) {
                    windowService.updateViewLayout(view, params);

                    PolyProxy.logi("banner ====>", "updateWindowViewToBottom ok");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            PolyProxy.logi("banner ====>", "updateWindowViewToBottom, params.y:" + params.y + ", type: 16843169");
            PolyProxy.logi("banner ====>", "updateWindowViewToBottom, DefaultDisplayHt:" + windowService.getDefaultDisplay().getHeight());
            PolyProxy.logi("banner ====>", "updateWindowViewToBottom, measureht:" + view.getMeasuredHeight());
            PolyProxy.logi("banner ====>", "updateWindowViewToBottom, screenPosition[1]:" + screenPosition[1]);
        }

        PolyProxy.logi("banner ====>", "updateWindowViewToBottom, isFullScreen:" + isFullScreen);
        PolyProxy.logi("banner ====>", "updateWindowViewToBottom, screenHt:" + point.y + ", navht: " + navHt);
    }

    /**
     * Runs the same check 100 ms and 1500 ms after posting, on the UI thread through the view's
     * handler. The check compares against the current on-screen y, so the second run changes
     * nothing if the first one already placed the view. The gravity argument is not read.
     */
    private void updateWindowViewToBottom(final View view, int gravity) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBottomViewLayout(view);
            }
        }, 100);

        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateBottomViewLayout(view);
            }
        }, 1500);
    }

    /**
     * One banner ad for each showBanner call, and its own listener. It carries the placement id,
     * the position (0 top, 1 bottom) and the displayed flag that onBannerDisplayed clears.
     */
    private static class BeldedorInnerBannerWrapper extends BeldedorBannerAd implements BeldedorBannerAdListener {

        boolean displayed;
        // adplaceid
        String placeId;
        // banner layout
        int layout;
        InnerCallback callback;

        public BeldedorInnerBannerWrapper(Context context, String cpPlaceId) {
            super(context, cpPlaceId);
            setBeldedorBannerAdListener(this);
        }

        @Override
        public void onDisplayed() {
            // Set before the callback so that onBannerDisplayed sees it. It stays true if the id
            // is no longer in the map, because the callback is then skipped.
            displayed = true;
            if (callback != null && callback.existWrapperByPlaceid(placeId)) {
                callback.onBannerDisplayed(this);
            }
        }

        @Override
        public void onClicked() {
            if (callback != null) {
                callback.onBannerClick(this);
            }
        }

        protected interface InnerCallback {
            void onBannerDisplayed(BeldedorInnerBannerWrapper wrap);

            void onBannerClick(BeldedorInnerBannerWrapper wrap);

            boolean existWrapperByPlaceid(String cpPlaceId);
        }

    }

}

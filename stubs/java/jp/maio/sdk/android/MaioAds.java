package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for maio's SDK (an ad service, one per process): a media has one zone, named as the
 * media; init with a media id and a live Activity makes its video showable, else fails.
 */
public class MaioAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static MaioAdsListener listener;
    private static String zone;
    private static boolean showable;

    public static void init(Activity activity, final String mediaId, MaioAdsListener l) {
        listener = l;
        zone = mediaId;
        showable = !TextUtils.isEmpty(mediaId) && !activity.isDestroyed();
        MAIN.post(new Runnable() {
            public void run() {
                if (showable) {
                    listener.onInitialized();
                    listener.onChangedCanShow(mediaId, true);
                } else {
                    listener.onFailed(FailNotificationReason.RESPONSE, mediaId);
                }
            }
        });
    }

    public static boolean canShow() {
        return showable;
    }

    public static boolean canShow(String zoneId) {
        return showable && zoneId.equals(zone);
    }

    public static void show() {
        show(zone);
    }

    public static void show(final String zoneId) {
        if (!canShow(zoneId)) {
            return;
        }
        showable = false;
        MAIN.post(new Runnable() {
            public void run() {
                listener.onOpenAd(zoneId);
                listener.onStartedAd(zoneId);
                listener.onFinishedAd(30, false, 30, zoneId);
                listener.onClosedAd(zoneId);
            }
        });
    }
}

package com.pad.android_independent_video_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Domob's video SDK (an ad service): init with a publisher id caches a video and
 * tells every listener; a destroyed Activity presents nothing.
 */
public class IndependentVideoManager {
    private static final IndependentVideoManager INSTANCE = new IndependentVideoManager();
    private final List<IndependentVideoListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static IndependentVideoManager newInstance() {
        return INSTANCE;
    }

    public void addIndependentVideoListener(IndependentVideoListener listener) {
        listeners.add(listener);
    }

    public void removeIndependentVideoListener(IndependentVideoListener listener) {
        listeners.remove(listener);
    }

    public void disableShowAlert(Activity activity, boolean disable) {
    }

    public void init(Activity activity, final String publisherId, boolean debug) {
        main.post(new Runnable() {
            public void run() {
                for (IndependentVideoListener l : new ArrayList<>(listeners)) {
                    if (TextUtils.isEmpty(publisherId)) {
                        l.videoDidLoadError("no publisher id");
                    } else {
                        l.videoVailable(IndependentVideoAvailableState.VideoStateFinishedCache);
                    }
                }
            }
        });
    }

    public void presentIndependentVideo(Activity activity) {
        if (activity.isDestroyed()) {
            return;
        }
        main.post(new Runnable() {
            public void run() {
                for (IndependentVideoListener l : new ArrayList<>(listeners)) {
                    l.videoWillPresent();
                    l.videoCompletePlay();
                    l.videoDidClosed();
                }
            }
        });
    }
}

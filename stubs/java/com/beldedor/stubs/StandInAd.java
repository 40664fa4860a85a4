package com.beldedor.stubs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * What the stand-in ad services share (not a vendor's code): a load answers loaded on the main
 * thread when every id it needs is given, else an error; show answers on the main thread too.
 */
public abstract class StandInAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    protected boolean ready;

    protected void answerLoad(String... ids) {
        ready = true;
        for (String id : ids) {
            ready &= !TextUtils.isEmpty(id);
        }
        main.post(new Runnable() {
            public void run() {
                if (ready) {
                    loaded();
                } else {
                    failed();
                }
            }
        });
    }

    protected void answerShow() {
        ready = false;
        main.post(new Runnable() {
            public void run() {
                shown();
            }
        });
    }

    protected abstract void loaded();

    protected abstract void failed();

    /** The ad was displayed, played to its end and closed. */
    protected abstract void shown();
}

package com.vk.ads;

import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for VK's interstitial (an ad service). */
public class InterstitialAd extends StandInAd {
    private final String slotId;
    private final Listener listener;

    public interface Listener {
        void onLoad();

        void onNoAd(String reason);

        void onDisplay();

        void onClick();

        void onDismiss();
    }

    public InterstitialAd(Context context, String slotId, Listener listener) {
        this.listener = listener;
        this.slotId = slotId;
    }

    public boolean isLoaded() {
        return ready;
    }

    public void load() {
        answerLoad(slotId);
    }

    public void show() {
        answerShow();
    }

    protected void loaded() {
        listener.onLoad();
    }

    protected void failed() {
        listener.onNoAd("no slot id");
    }

    protected void shown() {
        listener.onDisplay();
        listener.onDismiss();
    }
}

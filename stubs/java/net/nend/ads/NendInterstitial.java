package net.nend.ads;

import android.app.Activity;
import android.content.Context;

import com.beldedor.stubs.StandInAd;

/** Stand-in for nend's interstitial (an ad service); spot ids are positive. */
public class NendInterstitial extends StandInAd {
    private final int spotId;
    private final String apiKey;
    private final Listener listener;

    public interface Listener {
        void onLoaded();

        void onFailedToLoad(int errorCode);

        void onShown();

        void onClicked();

        void onClosed();
    }

    public NendInterstitial(Context context, int spotId, String apiKey, Listener listener) {
        this.listener = listener;
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public boolean isLoaded() {
        return ready;
    }

    public void load() {
        answerLoad(spotId > 0 ? "" + spotId : null, apiKey);
    }

    public void show(Activity activity) {
        answerShow();
    }

    protected void loaded() {
        listener.onLoaded();
    }

    protected void failed() {
        listener.onFailedToLoad(1);
    }

    protected void shown() {
        listener.onShown();
        listener.onClosed();
    }
}

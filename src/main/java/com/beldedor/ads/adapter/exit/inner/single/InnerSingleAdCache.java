/*
 * A static registry of loaded single exit ads. The package-private constructor stores each new
 * instance under its name, get looks it up, and the adapter's show fills in the exit callback
 * later. A second entry built with the same name replaces the first.
 */
package com.beldedor.ads.adapter.exit.inner.single;

import android.graphics.Bitmap;

import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.exit.inner.InnerExitAdCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A loaded single exit ad, kept under its name for InnerSingleExitAdActivity: the creative, its
 * two images and the app's callback.
 */
public class InnerSingleAdCache {
    /**
     * ConcurrentHashMap allows puts and lookups from different threads. It rejects null keys, so
     * name must not be null.
     */
    private static final Map<String, InnerSingleAdCache> caches = new ConcurrentHashMap<>();
    private final Bitmap landscapeImage;
    private final Bitmap portraitImage;
    private final AdCreative adCreative;
    private InnerExitAdCallback exitCallback;

    InnerSingleAdCache(String name, Bitmap landscapeImage, Bitmap portraitImage, AdCreative adCreative) {
        this.landscapeImage = landscapeImage;
        this.portraitImage = portraitImage;
        this.adCreative = adCreative;
        caches.put(name, this);
    }

    public static InnerSingleAdCache get(String name) {
        return caches.get(name);
    }

    public Bitmap getLandscapeImage() {
        return landscapeImage;
    }

    public Bitmap getPortraitImage() {
        return portraitImage;
    }

    public AdCreative getAdCreative() {
        return adCreative;
    }

    public InnerExitAdCallback getExitCallback() {
        return exitCallback;
    }

    /**
     * Only code in this package can set the callback, and the adapter does so in show.
     */
    void setExitCallback(InnerExitAdCallback exitCallback) {
        this.exitCallback = exitCallback;
    }
}

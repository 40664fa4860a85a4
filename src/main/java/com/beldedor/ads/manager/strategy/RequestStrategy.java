/*
 * Each implementation receives its placement, its adapter factory and its load callback through
 * the three setters. peek hands out a ready adapter and also takes it out of the ready set when
 * remove is true.
 */
package com.beldedor.ads.manager.strategy;

import android.content.Context;

import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.manager.config.ConfigItem;

import java.util.Map;

/**
 * How a placement's affs are loaded, held and handed out.
 */
public interface RequestStrategy {

    /**
     * The adapters that have finished loading, keyed by a String the implementation chooses.
     */
    Map<String, BaseAdAdapter> getReadyAds();

    boolean isReady();

    void load(Context context);

    BaseAdAdapter peek(Context context, boolean remove);

    BaseAdAdapter peek(Context context, boolean remove, String affTag, boolean preload);

    void preload(Context context);

    void setConfigItem(ConfigItem configItem);

    void setFactory(AdAdapterFactory factory);

    void setLoadCallback(RequestCallback callback);
}

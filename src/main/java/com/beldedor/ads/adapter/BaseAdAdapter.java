package com.beldedor.ads.adapter;

import com.beldedor.ads.adapter.common.AffInfo;

/**
 * One network's ad for one aff entry of a placement, as a strategy loads, holds and shows it.
 */
public abstract class BaseAdAdapter {
    /**
     * Set per load by adapters that make one, so it is null before the first load.
     */
    protected String requestId;
    protected String placement;
    protected AffInfo affInfo;

    /**
     * Ready to show and still within the aff's ttl.
     */
    public abstract boolean isValid();

    public abstract void load(LoadCallback callback);

    public abstract void show();

    public abstract String getType();

    public abstract void recycleForPreload();

    public abstract void restoreForPreload();

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setAffInfo(AffInfo affInfo) {
        this.affInfo = affInfo;
    }

    public AffInfo getAffInfo() {
        return affInfo;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * True while an ad loaded at loadTime is younger than the aff's ttl; a ttl of 0 never expires.
     */
    protected boolean withinTtl(long loadTime) {
        // ttl is in milliseconds. Example: with ttl 3600000, an ad loaded 1000 ms ago is still
        // valid. A missing affInfo also counts as within ttl.
        return affInfo == null || affInfo.ttl <= 0 || System.currentTimeMillis() - loadTime < affInfo.ttl;
    }
}

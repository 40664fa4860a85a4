/*
 * Loads an exit ad from the app's own creatives. load picks one by weight from the timing config's
 * inner list, decodes its landscape and portrait files, and registers them in InnerSingleAdCache
 * under a fresh request id. show attaches the app's exit callback to that entry and starts
 * InnerSingleExitAdActivity with the entry's name and the aff's data, so the activity finds the
 * images and callback by name. isValid holds only after a successful load and while the aff's ttl
 * has not run out.
 */
package com.beldedor.ads.adapter.exit.inner.single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.BaseAdAdapter;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdNetwork;
import com.beldedor.ads.adapter.exit.inner.InnerExitAdCallback;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.resource.ResourceDownloader;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 退出大图广告: an inner creative, picked by weight, whose landscape and portrait images come from
 * the downloaded resource; shown in InnerSingleExitAdActivity.
 */
public class InnerSingleExitAdapter extends BaseAdAdapter {
    private InnerSingleAdCache adCache;
    private InnerExitAdCallback exitCallback;
    private long loadTime;

    /**
     * The app's callback, handed to the activity when the ad is shown.
     */
    public void setExitCallback(InnerExitAdCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    @Override
    public boolean isValid() {
        // loadTime is in milliseconds, so a ttl of 3600000 keeps the ad valid for an hour after
        // load.
        return adCache != null && withinTtl(loadTime);
    }

    @Override
    public void load(LoadCallback callback) {
        requestId = UUID.randomUUID().toString();
        AdCreative creative = pick(AdTimingConfig.getInstance().getInnerAdsList());
        Bitmap landscape = creative == null ? null : readImage(creative.imgH);
        Bitmap portrait = creative == null ? null : readImage(creative.imgV);
        // Both images are required. A missing creative or file, or an image that fails to decode,
        // fails the load with code 0 and leaves any earlier cache entry in place.
        if (landscape == null || portrait == null) {
            callback.onError(0);
            return;
        }
        // the entry is named by the request id, so each loaded ad keeps its own
        adCache = new InnerSingleAdCache(requestId, landscape, portrait, creative);
        loadTime = System.currentTimeMillis();
        callback.onLoaded();
    }

    @Override
    public void show() {
        if (adCache == null) {
            return;
        }
        // The callback is copied onto the cache entry here, so a callback set after load but
        // before show still reaches the activity.
        adCache.setExitCallback(exitCallback);
        Context context = BeldedorAdsSdk.getContext();
        Intent intent = new Intent(context, InnerSingleExitAdActivity.class);
        intent.putExtra("name", requestId);
        intent.putExtra("showMore", affInfo.showMore);
        intent.putExtra("affJson", affInfo.json);
        intent.putExtra("placement", placement);
        intent.putExtra("requestId", requestId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public String getType() {
        return AdNetwork.EXIT_INNER_SINGLE.getName();
    }

    @Override
    public void recycleForPreload() {
        // 什么都不做
    }

    @Override
    public void restoreForPreload() {
        // 什么都不做
    }

    /**
     * This is a weighted random pick. With weights 1 and 3 the total is 4 and r is 0 to 3. r = 0
     * drops below zero at the first creative, and r = 1 to 3 only at the second, so the two are
     * picked 1 time in 4 and 3 times in 4.
     */
    public static AdCreative pick(List<AdCreative> creatives) {
        if (creatives == null || creatives.isEmpty()) {
            return null;
        }
        int total = 0;
        for (AdCreative creative : creatives) {
            total += creative.weight;
        }
        // nextInt needs a positive bound. When every weight is 0, r stays 0 and never goes
        // negative, so the first creative is returned after the loop.
        int r = total > 0 ? new Random().nextInt(total) : 0;
        for (AdCreative creative : creatives) {
            r -= creative.weight;
            if (r < 0) {
                return creative;
            }
        }
        return creatives.get(0);
    }

    private static Bitmap readImage(String name) {
        File file = ResourceDownloader.getInstance().getFile(name);
        // A file the downloader doesn't have gives null without a decode attempt.
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }
}

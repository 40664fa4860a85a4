/*
 * Loading runs on the work thread. Without the placement's banner config, the ad registers itself
 * with OnlineConfig and retries from onConfigLoaded; otherwise it queues show() as a second
 * work-thread task. show() picks a creative and decodes its downloaded image off the main thread,
 * then builds the ImageView and sets creative on the main thread. getBannerView therefore returns
 * null until onDisplayed fires.
 */
package com.beldedor.ads.wrapper.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdapter;
import com.beldedor.ads.manager.config.OnlineConfig;
import com.beldedor.ads.manager.global.AdTimingConfig;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;

import java.io.File;

/**
 * A banner of the SDK's own inner network for one placement: the landscape image of an inner
 * creative, picked by weight; a tap reports the creative's click and opens its market url.
 * It waits for the online config while the placement has no banner config.
 */
public class BeldedorBannerAd implements BannerAd.BannerConfigLoadListener, View.OnClickListener {
    private final Context context;
    private final String placeId;
    /**
     * Optional: every call through it is null-checked.
     */
    private BeldedorBannerAdListener listener;
    private ImageView bannerView;
    /**
     * Set in the same main-thread step that attaches the view's click listener, so clicks arriving
     * through the view find it set.
     */
    private AdCreative creative;

    public BeldedorBannerAd(Context context, String placeId) {
        this.context = context;
        this.placeId = placeId;
    }

    public void setBeldedorBannerAdListener(BeldedorBannerAdListener listener) {
        this.listener = listener;
    }

    public View getBannerView() {
        return bannerView;
    }

    /**
     * Shows the banner once the placement has its config; the listener hears onDisplayed.
     */
    public void load() {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // The config is looked up under AdType.BANNER, an underscore, and the placement
                // id.
                if (OnlineConfig.getInstance().getBannerConfig(AdType.BANNER + "_" + placeId) == null) {
                    // onConfigLoaded calls load again, which repeats this check.
                    OnlineConfig.getInstance().addBannerConfigLoadListener(BeldedorBannerAd.this);
                    return;
                }
                // posted behind the resource download that the config's parse started
                Helper.runOnWorkThread(new Runnable() {
                    @Override
                    public void run() {
                        show();
                    }
                });
            }
        });
    }

    @Override
    public void onConfigLoaded() {
        load();
    }

    private void show() {
        final AdCreative picked = InnerSingleExitAdapter.pick(AdTimingConfig.getInstance().getInnerAdsList());
        File file = picked == null ? null : ResourceDownloader.getInstance().getFile(picked.imgH);
        // Decoding happens here, off the main thread, so the main-thread step only attaches the
        // bitmap.
        final Bitmap image = file == null ? null : BitmapFactory.decodeFile(file.getPath());
        // A null pick, an image not yet downloaded, or one that fails to decode all end here with
        // only a warning. The listener hears nothing.
        if (image == null) {
            AdsLogger.warn("banner " + placeId + ": no inner creative image");
            return;
        }
        Helper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                creative = picked;
                // Each successful show builds a new view. A caller holding an earlier
                // getBannerView result keeps the old view.
                bannerView = new ImageView(context);
                bannerView.setImageBitmap(image);
                bannerView.setOnClickListener(BeldedorBannerAd.this);
                if (listener != null) {
                    listener.onDisplayed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The click is reported before the market is opened, so it counts even if no activity can
        // handle the url.
        RankRequester.report(creative.clickCallback);
        try {
            // FLAG_ACTIVITY_NEW_TASK is added because context need not be an Activity. A failed
            // start is only logged, and onClicked still fires.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(creative.marketUrl))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
        }
        if (listener != null) {
            listener.onClicked();
        }
    }
}

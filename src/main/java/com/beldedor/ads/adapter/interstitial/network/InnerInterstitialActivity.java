/*
 * Shows an inner interstitial full screen for the adapter that calls show. show parks the adapter
 * and creative in static fields and starts this activity in a new task. onCreate takes them,
 * clears the fields, and builds the layout with the creative's image for the current orientation.
 * Display is reported only after the view is built. A tap on the image reports the click callback,
 * opens the market url and notifies a click, and onDestroy notifies a close whenever an adapter
 * and creative were taken.
 */
package com.beldedor.ads.adapter.interstitial.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.ads.resource.ResourceDownloader;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;

/**
 * Full-screen inner interstitial: the image of the creative the shown adapter holds, by
 * orientation; a tap reports the click and opens the market, close or back ends it.
 */
public class InnerInterstitialActivity extends Activity implements View.OnClickListener {
    /**
     * This is a static handoff from show to onCreate, with one pending pair at a time. A second
     * show before onCreate overwrites the first.
     */
    private static InnerInterstitialAdapter nextAdapter;
    private static AdCreative nextCreative;
    private InnerInterstitialAdapter adapter;
    private AdCreative creative;

    static void show(InnerInterstitialAdapter adapter, AdCreative creative) {
        nextAdapter = adapter;
        nextCreative = creative;
        Context context = BeldedorAdsSdk.getContext();
        // NEW_TASK is added because the SDK context need not be an Activity.
        context.startActivity(new Intent(context, InnerInterstitialActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        adapter = nextAdapter;
        creative = nextCreative;
        // The fields are cleared right away, so each pair serves one launch. An onCreate with
        // nothing pending finishes at once.
        nextAdapter = null;
        nextCreative = null;
        if (creative == null) {
            finish();
            return;
        }
        try {
            // Resources are looked up by name through Helper. Any failure in this block, such as a
            // missing layout, view or image file, is logged and finishes the activity before
            // display is notified.
            setContentView(Helper.getResId(this, "layout", "ad_activity_interstitial_inner"));
            // "l" selects the landscape image; any other orientation value selects the portrait
            // one.
            String name = "l".equals(DeviceInfoHelper.getOrientation(this)) ? creative.imgH : creative.imgV;
            ImageView image = (ImageView) findViewById(
                    Helper.getResId(this, "id", "ad_inner_interstitial_image"));
            image.setImageBitmap(
                    BitmapFactory.decodeFile(ResourceDownloader.getInstance().getFile(name).getPath()));
            image.setOnClickListener(this);
            findViewById(Helper.getResId(this, "id", "ad_inner_interstitial_close")).setOnClickListener(this);
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            finish();
            return;
        }
        adapter.notifyDisplayed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Helper.getResId(this, "id", "ad_inner_interstitial_image")) {
            // The click callback is reported before the market opens. A failure to open is only
            // logged, and the click is still notified.
            RankRequester.report(creative.clickCallback);
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(creative.marketUrl))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable e) {
                AdsLogger.error(e.getMessage());
            }
            adapter.notifyClicked();
        } else {
            // Only the image and the close view have this listener, so any other click is the
            // close and ends the ad.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks skip the close notice for a launch that found nothing pending.
        if (adapter != null && creative != null) {
            adapter.notifyClosed();
        }
    }
}

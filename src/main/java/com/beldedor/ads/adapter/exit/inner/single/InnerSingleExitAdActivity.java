/*
 * Shows one cached exit ad as a full-screen image with "more", "yes" and "cancel" buttons, and
 * reports what the user does. onCreate reads the intent extras and looks up an InnerSingleAdCache
 * by the "name" extra. That cache supplies the exit callback, the creative and the two bitmaps,
 * and it must be filled before the activity starts. onCreate then builds the layout, calls onShow
 * and logs a show event. Clicks are routed by view id to the market link, AppsAdsActivity, or
 * finishing. The layout is rebuilt on configuration changes so the bitmap matches the orientation.
 */
package com.beldedor.ads.adapter.exit.inner.single;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.exit.inner.AppsAdsActivity;
import com.beldedor.ads.adapter.exit.inner.InnerExitAdCallback;
import com.beldedor.ads.request.RankRequester;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.DeviceInfoHelper;
import com.beldedor.ads.tool.Helper;
import com.beldedor.ads.tool.TrackingHelper;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class InnerSingleExitAdActivity extends Activity implements View.OnClickListener {
    /**
     * Null when no cache is stored under the intent's name; exitCallback and adCreative then stay
     * null as well.
     */
    private InnerSingleAdCache adCache;
    private AdCreative adCreative;
    private InnerExitAdCallback exitCallback;
    private ImageView adImage;
    private Button moreButton, yesButton, cancelButton;
    /**
     * From the "showMore" extra, false when absent; it decides whether the more button is visible.
     */
    private boolean showMore;
    private String affInfo;
    private String adId;
    private String requestId;

    /**
     * 根据屏幕横竖切换布局
     */
    private void setupLayout() {
        // Any throwable here, such as an unresolved resource name or a null cache, is logged, sent
        // as a tracking error and closes the activity.
        try {
            setContentView(Helper.getResId(this, "layout", "ad_activity_exit_single"));
            adImage = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_image"));
            moreButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_more"));
            yesButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_yes"));
            cancelButton = findViewById(Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel"));

            // All four views share this activity's onClick, which tells them apart by resource id.
            adImage.setOnClickListener(InnerSingleExitAdActivity.this);
            moreButton.setOnClickListener(InnerSingleExitAdActivity.this);
            yesButton.setOnClickListener(InnerSingleExitAdActivity.this);
            cancelButton.setOnClickListener(InnerSingleExitAdActivity.this);
            // 加载图片
            String orientation = DeviceInfoHelper.getOrientation(this);
            // Only the value "l" selects the landscape bitmap; any other orientation value gets
            // the portrait one.
            if (orientation.equals("l")) {
                adImage.setImageBitmap(adCache.getLandscapeImage());
            } else {
                adImage.setImageBitmap(adCache.getPortraitImage());
            }

            if (showMore) {
                moreButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
                // buttons do not shift.
                moreButton.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAdActivity layout: " + e.getMessage());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key is treated like the cancel button and reports onClose before the activity
        // closes.
        if (exitCallback != null) {
            exitCallback.onClose();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Resource ids are resolved by name on every click and compared in turn; a view matching
        // none does nothing.
        if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_image")) {
            // The creative's click callback is reported before the market URL opens; the exit
            // callback and the tracking event follow.
            RankRequester.report(adCreative.clickCallback);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adCreative.marketUrl)));
            if (exitCallback != null) {
                exitCallback.onAdClick();
            }
            try {
                HashMap<String, String> params = new HashMap<>();
                if (affInfo != null) {
                    // The affiliate JSON is URL-encoded as UTF-8, and the key is left out when the
                    // extra is absent.
                    params.put("__aff_info", URLEncoder.encode(affInfo, "UTF-8"));
                }
                params.put("__ad_id", adId);
                params.put("__click_pkg", adCreative.packageName);
                params.put("__req_id", requestId);
                TrackingHelper.build().setKey("_NEW_INNER_CLICK").addParams(params).log();
            } catch (Throwable e) {}
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_more")) {
            // The more button opens the app list on top of this activity without finishing it.
            startActivity(new Intent(this, AppsAdsActivity.class));
            if (exitCallback != null) {
                exitCallback.onMoreClick();
            }
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_yes")) {
            // Both yes and cancel notify the callback before calling finish, so the callback runs
            // while the activity still exists.
            if (exitCallback != null) {
                exitCallback.onYesClick();
            }
            finish();
        } else if (v.getId() == Helper.getResId(this, "id", "ad_inner_exit_single_button_cancel")) {
            if (exitCallback != null) {
                exitCallback.onClose();
            }
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calling setupLayout again re-inflates the views, re-binds the listeners and picks the
        // bitmap for the new orientation.
        setupLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before setupLayout sets the content view.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        try {
            String name = getIntent().getStringExtra("name");
            showMore = getIntent().getBooleanExtra("showMore", false);
            affInfo = getIntent().getStringExtra("affJson");
            adId = getIntent().getStringExtra("placement");
            requestId = getIntent().getStringExtra("requestId");
            AdsLogger.debug("退出大图广告，是否显示更多按钮：" + showMore);
            // Looked up by the "name" extra; every later step reads from this cache.
            adCache = InnerSingleAdCache.get(name);
            if (adCache != null) {
                exitCallback = adCache.getExitCallback();
                adCreative = adCache.getAdCreative();
            }
            setupLayout();
            if (exitCallback != null) {
                exitCallback.onShow();
            }
            // The show event carries a one-element JSON array, e.g.
            // [{"__show_pkg":"<package>","__show_order":1}], since this screen shows a single
            // offer.
            JSONArray offerArray = new JSONArray();
            JSONObject offerJson = new JSONObject();
            offerJson.put("__show_pkg", adCreative.packageName);
            offerJson.put("__show_order", 1);
            offerArray.put(offerJson);
            HashMap<String, String> params = new HashMap<>();
            if (affInfo != null) {
                params.put("__aff_info", URLEncoder.encode(affInfo, "UTF-8"));
            }
            params.put("__ad_id", adId);
            params.put("__show_offer", offerArray.toString());
            params.put("__req_id", requestId);
            TrackingHelper.build().setKey("_NEW_INNER_SHOW").addParams(params).log();
        } catch (Throwable e) {
            AdsLogger.error(e.getMessage());
            TrackingHelper.build().error("InnerSingleExitAdActivity onCreate: " + e.getMessage());
            // Any failure in reading extras, building the event or logging closes the activity
            // after reporting the error.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback learns of destruction after super.onDestroy, whichever button or path
        // closed the activity.
        if (exitCallback != null) {
            exitCallback.onDestroy();
        }
    }
}

/*
 * Shows the preloaded exit ad and checks that its cache entry holds a portrait and a landscape
 * image and that the activity displays the one matching the current orientation. It also checks
 * that a show event carries the exit_ads id. A creative whose image file is missing makes the exit
 * adapter's load fail, and a showMore extra of false hides the more button.
 */
package com.beldedor.ads.adapter.exit;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.context;
import static com.beldedor.testing.TestSupport.server;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.beldedor.ads.R;
import com.beldedor.ads.adapter.LoadCallback;
import com.beldedor.ads.adapter.common.AdAdapterFactory;
import com.beldedor.ads.adapter.common.AdCreative;
import com.beldedor.ads.adapter.common.AdType;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleAdCache;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdActivity;
import com.beldedor.ads.manager.global.AdTimingConfig;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The preloaded exit ad holds a creative's images and shows them by orientation. */
public class ExitAdShowTest extends ExitAdTestBase {

    @Test
    public void loadsAndShows() throws Exception {
        InnerSingleAdCache cache = showExitAd();
        Bitmap portrait = cache.getPortraitImage(), landscape = cache.getLandscapeImage();
        // Orientation is judged by size: portrait is taller than wide, landscape is wider than
        // tall.
        assertTrue(portrait.getHeight() > portrait.getWidth() && landscape.getWidth() > landscape.getHeight());
        ActivityController<InnerSingleExitAdActivity> controller = start(intent);
        InnerSingleExitAdActivity activity = controller.get();
        // assertSame requires the activity to show the cached Bitmap object itself.
        assertSame(portrait, image(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_inner_exit_single_button_more).getVisibility());
        // Switching the qualifiers to land and replaying a configuration change must swap in the
        // landscape bitmap.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertSame(landscape, image(activity));
        advanceUntil(() -> !server.events("_NEW_INNER_SHOW").isEmpty());
        assertEquals("exit_ads",
                new JSONArray(server.events("_NEW_INNER_SHOW").get(0).value).getJSONObject(0).getString("__ad_id"));
        // a creative with no image file: the load fails
        AdCreative missing = new AdCreative();
        missing.imgH = missing.imgV = "none.png";
        AdTimingConfig.getInstance().setInnerAdsList(asList(missing));
        AdAdapterFactory.forType(AdType.EXIT).createAdapter(context(), "exit_inner_single")
                .load(record(LoadCallback.class));
        // calls already holds onShow from showExitAd, and the failed load adds onError through the
        // LoadCallback proxy.
        assertEquals(asList("onShow", "onError"), calls);
        // show_more 0
        assertEquals(View.INVISIBLE, start(intent.putExtra("showMore", false)).get()
                .findViewById(R.id.ad_inner_exit_single_button_more).getVisibility());
    }

    private static Bitmap image(InnerSingleExitAdActivity activity) {
        // The casts follow the layout: an ImageView whose drawable is a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ad_inner_exit_single_image)).getDrawable())
                .getBitmap();
    }
}

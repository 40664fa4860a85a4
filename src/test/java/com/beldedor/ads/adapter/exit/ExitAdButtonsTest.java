/*
 * Shows the preloaded exit ad and presses each control of InnerSingleExitAdActivity in turn. For
 * each one it checks the activity started, whether the screen finishes, and the exit callback
 * names recorded in calls. The image opens the market URL and sends a click report and an event,
 * more opens AppsAdsActivity on the server's /ads/more page, and yes, cancel and back each finish
 * the screen. Each case after yes starts a new activity from the same intent.
 */
package com.beldedor.ads.adapter.exit;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.server;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.beldedor.ads.R;
import com.beldedor.ads.adapter.exit.inner.AppsAdsActivity;
import com.beldedor.ads.adapter.exit.inner.single.InnerSingleExitAdActivity;
import com.beldedor.stubs.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The image and the buttons; an activity with no cache entry closes itself. */
public class ExitAdButtonsTest extends ExitAdTestBase {

    @Test
    public void imageAndButtons() throws Exception {
        String market = showExitAd().getAdCreative().marketUrl;
        InnerSingleExitAdActivity activity = start(intent).get();
        activity.findViewById(R.id.ad_inner_exit_single_image).performClick();
        assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());
        // Waits for both the click request and its analytics event, since neither has arrived when
        // performClick returns.
        advanceUntil(() -> !server.requests("/ads/click").isEmpty() && !server.events("_NEW_INNER_CLICK").isEmpty());

        activity.findViewById(R.id.ad_inner_exit_single_button_more).performClick();
        AppsAdsActivity apps = Robolectric.buildActivity(AppsAdsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // AppsAdsActivity's content view is a WebView, and the more page is the last URL it
        // loaded.
        assertEquals(StubServer.ADDRESS + "/ads/more",
                shadowOf((WebView) shadowOf(apps).getContentView()).getLastLoadedUrl());

        activity.findViewById(R.id.ad_inner_exit_single_button_yes).performClick();
        assertTrue(activity.isFinishing());
        InnerSingleExitAdActivity cancel = start(intent).get();
        cancel.findViewById(R.id.ad_inner_exit_single_button_cancel).performClick();
        assertTrue(cancel.isFinishing());
        ActivityController<InnerSingleExitAdActivity> back = start(intent);
        back.get().onBackPressed();
        assertTrue(back.get().isFinishing());
        back.destroy();
        // yes gives only onYesClick, cancel and back each give onClose, and destroying the last
        // screen adds onDestroy.
        assertEquals(asList("onShow", "onAdClick", "onMoreClick", "onYesClick", "onShow", "onClose", "onShow",
                "onClose", "onDestroy"), calls);
        // A name with no cache entry makes the activity finish during setup.
        assertTrue(start(intent.putExtra("name", "none")).get().isFinishing());
    }
}

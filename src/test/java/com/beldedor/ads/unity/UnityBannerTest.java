/*
 * Checks the banner calls Unity makes through PolyProxy: a show requested before any config
 * exists, placement at the top (0) and then at the bottom (1), a click, removal, and the messages
 * sent to the game object. sent() turns UnityPlayer's recorded messages into "method message"
 * strings and asserts that each went to PolyProxy.GAME_OBJECT. frame() finds the window the banner
 * sits in by its vertical gravity. The test ends by comparing the whole message list in order,
 * including both failures from removing the unknown "none" placement.
 */
package com.beldedor.ads.unity;

import static com.beldedor.testing.TestSupport.advanceUntil;
import static com.beldedor.testing.TestSupport.server;
import static com.beldedor.testing.TestSupport.setNetwork;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.beldedor.ads.AdsTestBase;
import com.beldedor.ads.BeldedorAdsSdk;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Unity shows a banner at the top and at the bottom, clicks it and removes it. */
public class UnityBannerTest extends AdsTestBase {

    /** What the game object received: "method message". */
    static List<String> sent() {
        // Each recorded message is an array of game object, method and message.
        List<String> list = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            assertEquals(PolyProxy.GAME_OBJECT, m[0]);
            list.add(m[1] + " " + m[2]);
        }
        return list;
    }

    static ViewGroup frame(Activity activity, int gravity) {
        // The shadow window manager keeps every view added to the activity's window manager; the
        // banner frames are looked up among these.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The mask keeps only the vertical bits, so a frame with TOP|CENTER_HORIZONTAL still
            // matches TOP. The first match wins; null if none matches.
            if ((((WindowManager.LayoutParams) v.getLayoutParams()).gravity & Gravity.VERTICAL_GRAVITY_MASK) == gravity) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    @Test
    public void showClickRemove() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init, so code that reads UnityPlayer.currentActivity finds this activity.
        UnityPlayer.currentActivity = activity;
        // Offline at init, so no config can be fetched yet and the show request below has to wait.
        setNetwork(false, false);
        BeldedorAdsSdk.init(activity);
        // An unknown placement yields the first expected message, "banner_didremove
        // none|removeBanner() fail".
        PolyProxy.removeBanner("none");
        PolyProxy.showBanner("banner_main", 0); // no config yet: the banner waits for it
        // Restoring the network lets the config load, and the waiting banner then displays.
        setNetwork(true, true);
        // Two messages: the failed remove and the didshow.
        advanceUntil(() -> sent().size() == 2);
        ViewGroup top = frame(activity, Gravity.TOP);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The click opens a market URI and sends banner_didclick.
        top.getChildAt(0).performClick();
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        // The click is also reported to the stub server, asynchronously.
        advanceUntil(() -> !server.requests("/ads/click").isEmpty());
        PolyProxy.removeBanner("banner_main");
        // Removal hides the frame and empties it.
        assertEquals(asList(View.GONE, 0), asList(top.getVisibility(), top.getChildCount()));

        PolyProxy.showBanner("banner_main", 1);
        // Five messages: the first four (failed remove, show, click, successful remove) plus this
        // second didshow.
        advanceUntil(() -> sent().size() == 5);
        ViewGroup bottom = frame(activity, Gravity.BOTTOM);
        // The bottom frame holds one child, the banner view.
        assertEquals(asList(View.VISIBLE, 1), asList(bottom.getVisibility(), bottom.getChildCount()));
        // Adds the sixth and last expected message.
        PolyProxy.removeBanner("none");
        assertEquals(asList("banner_didremove none|removeBanner() fail, at:none",
                "banner_didshow banner_main|Banner Ad onBannerDisplayed(), at:banner_main",
                "banner_didclick banner_main|Banner Ad onBannerClick(), at:banner_main",
                "banner_didremove banner_main|removeBanner() success, at:banner_main",
                "banner_didshow banner_main|Banner Ad onBannerDisplayed(), at:banner_main",
                "banner_didremove none|removeBanner() fail, at:none"), sent());
    }
}

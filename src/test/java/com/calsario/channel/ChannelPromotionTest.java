/*
 * Sends referrer broadcasts and checks which ones make the package count as promoted. It then
 * loads the config, forces promotion on, and checks the referrer's two decoded forms. The referrer
 * must reach the stub server's /calsario/referrer once and be flagged by is_send_install. It must
 * not be posted again after promotion is toggled and the provider is set up anew.
 */
package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;

import com.beldedor.stubs.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** hola.conf, the store's referrer broadcast and its rules, the promotion, the install referrer sent once. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPromotionTest {

    @Test
    public void referrerRulesPromotionAndReferrerSentOnce() throws Exception {
        Context ctx = context();
        StubServer server = startServer();
        ChannelS channel = ChannelS.getInstance();
        // Each of these must not count as promoted: the empty referrer, one that is wholly
        // URL-encoded, one with (not set) values, and an organic medium with the source placed
        // last.
        String[] organic = { "", "utm_source%3Dgoogle-play%26utm_medium%3Dorganic",
                "utm_source=(not%20set)&utm_medium=(not+set)&utm_term=x", "utm_medium=organic&a=&utm_source=google-play" };
        // Each of these counts as promoted; the last decodes to organic plus a trailing space,
        // which the test expects to be treated as not organic.
        String[] promoted = { "utm_source=google-play", "utm_source=google-play&utm_medium=cpc",
                "utm_source=google-play&utm_medium=organic%20" };
        for (String r : organic) {
            storeReferrer(ctx, r);
            assertFalse(r, channel.isPromotionPackage(ctx));
        }
        for (String r : promoted) {
            storeReferrer(ctx, r);
            assertTrue(r, channel.isPromotionPackage(ctx));
        }
        // The last referrer stored carries no pid_c, so the sub click id falls back to unknow.
        assertEquals("unknow", channel.getPromoteSubClickId(ctx));

        channel.getConfig(ctx);
        assertEquals("demo-product", channel.getProductId(ctx));
        assertEquals("demo-channel", channel.getChannelId(ctx));
        storeReferrer(ctx, "");
        // An empty referrer alone is organic, so the promotion checked next comes only from
        // setPromotion.
        channel.setPromotion(ctx, true, "pid", "sub");
        assertTrue(channel.isPromotionPackage(ctx));
        // The referrer is encoded twice: getReffer decodes it once, giving a%2Cb, while the sub
        // click id is decoded again to a,b.
        storeReferrer(ctx, "utm_source%3Dads%26pid_c%3Da%252Cb");
        assertEquals("a,b", channel.getPromoteSubClickId(ctx));
        assertEquals("utm_source=ads&pid_c=a%2Cb", channel.getReffer(ctx));
        advanceUntil(() -> server.requests("/calsario/referrer").size() == 1);
        assertEquals("utm_source=ads&pid_c=a%2Cb",
                server.requests("/calsario/referrer").get(0).params.get("referrer"));
        waitUntil(() -> "1".equals(ChannelSQL.quryKeyConfigData(ctx, "is_send_install")));

        channel.setPromotion(ctx, false, "pid", "sub");
        channel.setPromotion(ctx, true, "pid", "sub");
        // a restarted app's provider: only the stored is_send_install keeps the referrer from going again
        Robolectric.setupContentProvider(ChannelProvider.class, Util.getAuthority(ctx));
        // Thirty one-second clock steps, each with a short real sleep, give the restarted provider
        // time to post the referrer again if it were going to.
        for (int s = 0; s < 30; s++) {
            advance(1000);
            Thread.sleep(20);
        }
        channel.getUserId(ctx); // its request comes after the provider's referrer turn
        advanceUntil(() -> !server.requests("/calsario/userid").isEmpty() && !server.events("D1").isEmpty());
        assertEquals("pid_b", server.events("D1").get(0).value);
        assertEquals(1, server.requests("/calsario/referrer").size());
    }

    /** The store's broadcast to the receiver the manifest declares. */
    private static void storeReferrer(Context ctx, String referrer) {
        ctx.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        idle();
    }
}

/*
 * Starts the SDK with product p1, channel c1 and version 7, then sets a check-in key, broadcasting
 * and an extra map, and sends an event. It waits until the user id, the config request, the event
 * and the advertising id have all arrived. It then checks the stored key config, the event's ext,
 * the check-in event and broadcast. Last, it checks that deencryptByte logs a string encrypted by
 * Php2EncryptOperate.
 */
package com.calsario.channel;

import static com.beldedor.testing.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.beldedor.stubs.StubServer;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** init, the user id, the key config, the advertising id, extra, check-in, broadcast, decoding. */
@RunWith(RobolectricTestRunner.class)
public class ChannelStartTest {

    @Test
    public void initFetchesUserIdAndKeyConfigAndTheSendCarriesExtraAndCheckin() throws Exception {
        Context ctx = context();
        StubServer server = startServer();
        ChannelS channel = ChannelS.getInstance();
        AtomicReference<String> heard = new AtomicReference<String>();
        channel.registGetUserIdListener(heard::set);
        channel.setDebug(true);
        channel.init(ctx, "p1", "c1", 7);
        channel.setCheckinKey(ctx, "ck");
        channel.setNeedSendBroadcast(ctx, true);
        channel.setExtra(ctx, Collections.singletonMap("u", "9"));
        channel.onEvent(ctx, "e", "x");
        advanceUntil(() -> heard.get() != null && !server.requests("/calsario/config").isEmpty()
                && !server.events("e").isEmpty() && !channel.getAdvertisingId(ctx).isEmpty());
        // The id pushed to the listener is the one getUserId returns.
        assertEquals(heard.get(), channel.getUserId(ctx));
        assertEquals("p1", server.requests("/calsario/config").get(0).params.get("productId"));
        assertEquals("c1", ChannelSQL.quryKeyConfigData(ctx, "channelId"));
        assertEquals("7", ChannelSQL.quryKeyConfigData(ctx, "version_code"));
        // Matches the id the advertising id stub keeps in its own preferences file.
        assertEquals(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId(),
                channel.getAdvertisingId(ctx));

        assertEquals("{\"u\":\"9\"}", server.events("e").get(0).ext);
        // The check-in key becomes an event name whose value parses to a positive number.
        assertTrue(Long.parseLong(server.events("ck").get(0).value) > 0);
        Intent broadcast = null;
        // The last SDK_BROADCAST sent is kept; its KEY extra must carry the check-in key.
        for (Intent i : shadowOf((Application) ctx).getBroadcastIntents()) {
            if ("com.calsario.channel.SDK_BROADCAST".equals(i.getAction())) {
                broadcast = i;
            }
        }
        assertEquals("ck", broadcast.getStringExtra("KEY"));

        // The non-ASCII é checks that multi-byte characters survive the encrypt and decrypt round
        // trip.
        channel.deencryptByte(Php2EncryptOperate.encryptStr("héllo"));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Channel_ChannelS")) {
            logged |= item.msg.equals("deencryptByte:héllo");
        }
        assertTrue(logged);
    }
}

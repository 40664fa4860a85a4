package com.beldedor.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.beldedor.ads.BeldedorAdsSdk;
import com.calsario.channel.ChannelS;
import com.hola.sdk.HolaAnalysis;

import java.util.HashMap;
import java.util.Map;

/**
 * An app's Activity using the standalone analytics (the app's manifest declares ChannelProvider)
 * and the ads SDK, whose events then go through the standalone analytics.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldedorAdsSdk.init(this);
        ChannelS channel = ChannelS.getInstance();
        channel.registGetUserIdListener(new HolaAnalysis.GetUerIdListener() {
            @Override
            public void onSuccess(String userId) {
                Log.i("Example", "user id " + userId);
            }
        });
        channel.init(this, "example-product", "example-channel", 1);
        channel.setCheckinKey(this, "checkin");
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("store", "example");
        channel.setExtra(this, extra);

        channel.onEvent(this, "app_open");
        channel.onEvent(this, "level_start", "1");
        channel.onCountEvent(this, "launch");
        Map<String, String> purchase = new HashMap<String, String>();
        purchase.put("item", "coins");
        purchase.put("price", "0.99");
        HolaAnalysis.log(this, "purchase", purchase);
        channel.guestLogin(this, "player-1");
    }
}

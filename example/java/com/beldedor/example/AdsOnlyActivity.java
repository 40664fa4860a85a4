package com.beldedor.example;

import android.app.Activity;
import android.os.Bundle;

import com.beldedor.ads.BeldedorAdsSdk;

/**
 * An app's Activity using only the ads SDK (its manifest declares no ChannelProvider): the ads
 * config's analysis_init starts the embedded analytics, which sends the SDK's events.
 */
public class AdsOnlyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BeldedorAdsSdk.init(this);
    }
}

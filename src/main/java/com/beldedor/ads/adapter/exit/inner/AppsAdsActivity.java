package com.beldedor.ads.adapter.exit.inner;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.beldedor.ads.manager.global.AdTimingConfig;

/**
 * The exit ad's "more" page: the config's more_list url in a WebView.
 */
public class AppsAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        // The url is read each time the Activity is created, so a refreshed config applies to the
        // next opening.
        webView.loadUrl(AdTimingConfig.getInstance().getMoreListUrl());
    }
}

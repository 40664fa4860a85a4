package com.beldedor.ads.request;

import android.content.Context;
import android.text.TextUtils;

import com.beldedor.ads.BeldedorAdsSdk;
import com.beldedor.ads.helper.FileHelper;
import com.beldedor.ads.report.RankManager;
import com.beldedor.ads.request.callback.Callback;
import com.beldedor.ads.tool.AdsLogger;
import com.beldedor.ads.tool.Helper;
import com.sm.avid.decode.AvidDecode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The ads server's requests (base address: the manifest's com.beldedor.ads.SERVER_URL), made on
 * the SDK's work thread; callbacks come on that thread.
 */
public class RankRequester {

    /**
     * Fetches the config, keeps the raw reply as the online_config file and answers the
     * envelope's "data" text.
     */
    public static void requestConfig(Callback callback) {
        request("/config", true, callback);
    }

    /**
     * Answers the version of the server's config.
     */
    public static void requestVersion(Callback callback) {
        request("/version", false, callback);
    }

    /**
     * Sends a click report to the creative's click url; one that fails waits in RankManager.
     */
    public static void report(final String url) {
        // An empty or null url is dropped without a request or a pending entry.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the work thread, so reports go out one at a time, in order.
                    fetch(url);
                } catch (IOException e) {
                    AdsLogger.warn("report failed: " + url, e);
                    // Only IOException queues the url; RankManager.refresh sends it again.
                    RankManager.addPending(url);
                }
            }
        });
    }

    private static void request(final String path, final boolean config, final Callback callback) {
        Helper.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    Context context = BeldedorAdsSdk.getContext();
                    // A missing app key is sent as the text "null", since String.valueOf turns
                    // null into it.
                    String reply = new String(fetch(Helper.getMetaData(context, "com.beldedor.ads.SERVER_URL") + path
                            + "?app_key=" + URLEncoder.encode(String.valueOf(Helper.getAppKey(context)), "UTF-8")), "UTF-8");
                    if (config) {
                        // The reply is decoded with AvidDecode before it is parsed as JSON.
                        result = new JSONObject(AvidDecode.decodeTextForString(reply, null)).getString("data");
                        // Written only after "data" was read, so a reply that fails to parse
                        // leaves the previous online_config in place.
                        FileHelper.writeFileText(context, "online_config", reply);
                    } else {
                        // Trimmed so a trailing newline doesn't become part of the version.
                        result = reply.trim();
                    }
                } catch (Exception e) {
                    callback.onFailed(e);
                    return;
                }
                // Outside the try, so an exception thrown by onSuccess never reaches onFailed.
                callback.onSuccess(result);
            }
        });
    }

    /**
     * The body of a GET; an answer other than 200 is an IOException.
     */
    public static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // 15 s to connect and 15 s per read; a stalled server ends in an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // getResponseCode also throws IOException when no answer comes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return FileHelper.readBytes(in);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs also when the status check or the read throws.
            conn.disconnect();
        }
    }
}

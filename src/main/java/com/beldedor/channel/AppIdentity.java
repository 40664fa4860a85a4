package com.beldedor.channel;

import android.content.Context;

public class AppIdentity {
    private static AppIdentity instance;

    public static synchronized AppIdentity getInstance() {
        if (instance == null) {
            instance = new AppIdentity();
        }
        return instance;
    }

    public void recordEvent(Context context, String key, String value) {
        // TODO(issue 3)
    }
}

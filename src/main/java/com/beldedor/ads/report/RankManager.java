package com.beldedor.ads.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.beldedor.ads.request.RankRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Click reports that failed, waiting to be sent again, and the device's user packages.
 */
public class RankManager {
    /**
     * Copy-on-write, so refresh can remove entries while it walks the list.
     */
    private static final List<String> pending = new CopyOnWriteArrayList<String>();

    public static void addPending(String url) {
        pending.add(url);
    }

    /**
     * Sends the waiting reports again (the network has come back).
     */
    public static void refresh() {
        // The loop walks a snapshot; a report that fails again is added back by
        // RankRequester.report and waits for the next refresh.
        for (String url : pending) {
            pending.remove(url);
            RankRequester.report(url);
        }
    }

    /**
     * The package names of the installed apps that are not part of the system.
     */
    public static List<String> listUserPackages(Context context) {
        List<String> names = new ArrayList<String>();
        // On newer Android this lists only packages visible to the app.
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Updated system apps keep FLAG_SYSTEM and are left out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                names.add(info.packageName);
            }
        }
        return names;
    }
}

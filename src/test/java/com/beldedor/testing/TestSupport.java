package com.beldedor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.beldedor.stubs.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the tests share: the stand-in server, the device's network, time and threads.
 */
public final class TestSupport {
    public static StubServer server;

    public static StubServer startServer() throws Exception {
        // Stops the previous server first, so only one runs at a time.
        stopServer();
        server = new StubServer().start();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Connects (wifi or mobile) or disconnects the device, and tells the receivers. */
    public static void setNetwork(boolean connected, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true,
                        NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(cm).setActiveNetworkInfo(info);
        // The broadcast tells the receivers; idle delivers it before returning.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** Hides the manifest's standalone analytics provider, as in an app that declares none. */
    public static void hideStandaloneProvider() {
        shadowOf(context().getPackageManager())
                .removeProvider(new ComponentName(context(), "com.calsario.channel.ChannelProvider"));
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, as it would on a device: delayed posts on every thread become due. */
    public static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        // Runs the main looper so tasks the advanced clock made due run now.
        idle();
    }

    /**
     * Waits (running the main thread meanwhile) until the condition holds, at most 10 s, then lets
     * the thread that made it hold finish its step (a retry it schedules, say).
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            idle();
            // Pauses 20 ms so background threads can progress between checks.
            Thread.sleep(20);
        }
        // The grace period the doc above describes, then idle runs what that step posted.
        Thread.sleep(300);
        idle();
    }

    /** Lets time pass a second at a time, as on a device, until the condition holds (waitUntil's limit). */
    public static void advanceUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // One second of device time per check, all within waitUntil's 10 s of real time.
            advance(1000);
            return condition.call();
        });
    }

    /** Drops a process-wide singleton, as a new process would start without it. */
    public static void resetStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // Passing null as the object only works for a static field; an instance field throws
        // NullPointerException.
        f.set(null, null);
    }
}

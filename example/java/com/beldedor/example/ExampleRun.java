package com.beldedor.example;

import com.beldedor.stubs.StubServer;
import com.beldedor.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs ExampleActivity on a connected device (Robolectric) with the stand-in server up, lets time
 * pass until the analytics have sent, and prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServer server = TestSupport.startServer();
        try {
            TestSupport.setNetwork(true, true);
            Robolectric.buildActivity(ExampleActivity.class).setup();
            TestSupport.advanceUntil(() -> !server.events("purchase").isEmpty() && !server.events("GIB").isEmpty());
            System.out.println("== requests");
            for (StubServer.Request r : server.requests) {
                System.out.println(r);
            }
            System.out.println("== events");
            for (StubServer.Event e : server.events) {
                System.out.println(e + "  ext=" + e.ext);
            }
        } finally {
            TestSupport.stopServer();
        }
    }
}

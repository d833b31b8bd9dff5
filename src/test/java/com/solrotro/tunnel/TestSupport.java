package com.solrotro.tunnel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solrotro.standin.StandInServer;

import java.util.concurrent.Callable;

/**
 * Starts the stand-in server in-process and points the SDK at it; waits for replies that other
 * threads post to the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StandInServer startServer() {
        // Port 0 lets the system pick a free port; port() reports the one chosen.
        StandInServer server = StandInServer.start(0, "stubs/server/data.json");
        // Set only after start, because the URL needs the real port.
        System.setProperty("sdk.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Idles the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs replies already posted to the main looper, so a condition that
            // already holds passes without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so a condition met just at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            // Gives the background threads time to post more replies.
            Thread.sleep(20);
        }
    }
}

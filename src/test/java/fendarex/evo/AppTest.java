/*
 * Base for the Robolectric tests. A static block starts one TrackingServer and stores its base and
 * directions URLs as system properties before any test touches the app. Each test starts with the
 * server reset. Two helpers let tests count Volley network threads and pump the main looper until
 * a condition holds.
 */
package fendarex.evo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.TrackingServer;

/** Base of the app's tests: one replacement server for the whole run, the app pointed at it before its classes load. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static TrackingServer server;

    static {
        try {
            // A failure is rethrown unchecked, which fails class initialisation and with it every
            // test in the run.
            server = TrackingServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("evotrack.api", server.baseUrl());
        System.setProperty("evotrack.directions", server.directionsUrl());
    }

    @Before
    public void resetServer() {
        // Runs before each test, since the one server is shared by all tests in the run.
        server.reset();
    }

    /** Live Volley network threads: each request queue starts four, and its stop() ends them. */
    protected static int volleyThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper (Volley answers, Picasso, handlers) until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Each round advances the main looper by 50 ms, then sleeps 10 ms so Volley's
            // background threads can hand over their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}

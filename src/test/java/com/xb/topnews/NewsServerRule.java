/*
 * Runs, as a JUnit rule, a local news server for each test and points the app's developer settings
 * at it, stopping the server after the test. await and runFor drive the main looper and the
 * simulated clock while the server answers on real threads.
 */
package com.xb.topnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import newsserver.NewsServer;

/**
 * Starts the news server on a free port, points the developer-server setting at it and turns
 * developer mode on, as the developer screen does.
 */
public class NewsServerRule extends ExternalResource {
    public NewsServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the server choose a free port; getPort reports the port actually used.
        server = NewsServer.start(0);
        // commit writes synchronously, so the settings are in place before the test reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("developer_server_host", "http://127.0.0.1")
                .putString("developer_server_port", String.valueOf(server.getPort()))
                .putBoolean("developer", true).commit();
        RuntimeConfig.developerMode = true;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the network threads answer.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The wait is bounded on the real wall clock at 10 s, because the replies arrive on real
        // threads, not the simulated clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A zero duration runs the tasks already due without moving the clock.
            runFor(Duration.ZERO);
            // The real sleep gives the network threads time to answer.
            Thread.sleep(10);
        }
    }

    /**
     * Lets the app's clock run on by the given time a frame (16 ms) at a time, running the main
     * looper's tasks as they come due. A task that posts itself again at once, as the pull
     * header's scroll does for each step, runs on in the next frame, as on a device, and does
     * not keep the looper busy without end.
     */
    public static void runFor(Duration time) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The end is measured on the simulated uptime clock that advanceBy moves.
        long end = SystemClock.uptimeMillis() + time.toMillis();
        while (true) {
            // At most 100 tasks run per frame, so a task that reposts itself at once waits for the
            // next frame.
            for (int i = 0; i < 100 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            // Checked after running tasks, so Duration.ZERO still runs whatever is already due.
            if (SystemClock.uptimeMillis() >= end) {
                return;
            }
            // Steps of 16 ms, with the last one cut short: runFor(40 ms) advances by 16, 16 and
            // then 8.
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(16, end - SystemClock.uptimeMillis())));
        }
    }
}

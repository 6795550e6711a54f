package com.xb.topnews;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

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
        server = NewsServer.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("developer_server_host", "http://127.0.0.1")
                .putString("developer_server_port", String.valueOf(server.getPort()))
                .putBoolean("developer", true).commit();
        AppConfig2.developerMode = true;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the network threads answer.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

/*
 * Tests the keep-alive pieces. DaemonFakeService is expected to go foreground with notification id
 * 1111 and start DaemonRealService with action.start, and the real service is expected to do the
 * same on its start command. The fake service's onTaskRemoved is expected to clear the
 * application's ready flag, and EmptyActivity is expected to finish itself within a second.
 */
package com.xb.topnews.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.xb.topnews.EmptyActivity;
import com.xb.topnews.NewsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    @Test
    public void fakeServiceGoesForegroundAndStartsTheRealOne() {
        DaemonFakeService fake = Robolectric.buildService(DaemonFakeService.class).create().get();
        assertEquals(1111, shadowOf(fake).getLastForegroundNotificationId());
        // Started services are recorded on the application's shadow; the intent read here is then
        // used to build the real service.
        Intent real = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DaemonRealService.class.getName(), real.getComponent().getClassName());
        assertEquals("action.start", real.getAction());

        // startCommand(0, 1) passes no flags and start id 1.
        DaemonRealService service = Robolectric.buildService(DaemonRealService.class, real).create().startCommand(0, 1).get();
        assertEquals(1111, shadowOf(service).getLastForegroundNotificationId());

        // Set first, so the next assertion shows that onTaskRemoved cleared it.
        NewsApplication.getInstance().ready = true;
        fake.onTaskRemoved(null);
        assertFalse(NewsApplication.getInstance().ready);
    }

    @Test
    public void emptyActivityFinishesByItself() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // Runs main looper tasks posted up to 1000 ms ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(activity.isFinishing());
    }
}

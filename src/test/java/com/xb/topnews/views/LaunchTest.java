/*
 * Drives the first two app launches through SplashActivity, checking what it stores and which
 * screen it opens next. launch waits for the config and channels to be saved. It then idles the
 * main looper in 200 ms steps until the splash starts its next activity, and requires the splash
 * to be finishing. The first launch goes to GuideActivity, which holds the MainActivity intent to
 * continue with; the second launch goes straight to MainActivity.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.xb.tin.R;
import com.xb.topnews.ChannelCache;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.Channel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the splash as the launcher does and returns the screen it opens. */
    static Intent launch(Application app) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        final Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        final AppPreferences prefs = AppPreferences.getInstance(app);
        // The next screen is only looked for after both the config success flag and the stored
        // channel list are present.
        await(() -> prefs.isAppConfigSuccess() && ChannelCache.getMyChannels(app) != null);
        final Intent[] next = new Intent[1];
        await(() -> {
            // Idling by time rather than once lets delayed posts on the main looper run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return (next[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        assertTrue(splash.isFinishing());
        return next[0];
    }

    private static String names(Channel[] channels) {
        StringBuilder names = new StringBuilder();
        for (Channel channel : channels) {
            // A channel prints as name/cid, or as the bare name when its cid is null, as for Home.
            names.append(channel.getName()).append(channel.getCid() == null ? "" : "/" + channel.getCid()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void splashStoresConfigThenGuideOnFirstRunAndMainAfter() throws Exception {
        Intent guide = launch(app);

        assertEquals("Home Video/1 City/2 Sport/3 Tech/4", names(ChannelCache.getMyChannels(app)));
        assertEquals("Travel/5 Fun/6", names(ChannelCache.getOtherChannels(app)));
        AppPreferences prefs = AppPreferences.getInstance(app);
        // the server's channel version, sent back with the next config request
        assertEquals(3, prefs.getChannelVersion());
        assertFalse(TextUtils.isEmpty(prefs.getDid()));
        assertFalse(TextUtils.isEmpty(prefs.getUniqueId()));

        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide holds the MainActivity intent to open when it ends, marked as a fresh
        // registration.
        Intent main = guide.getParcelableExtra("extra.guide_next_intent");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra.registered", false));

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // Skipping starts the held MainActivity intent and finishes the guide.
        guideActivity.findViewById(R.id.btn_skip).performClick();
        Intent leaving = shadowOf(guideActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), leaving.getComponent().getClassName());
        assertTrue(guideActivity.isFinishing());

        // The second launch runs on the same preferences and skips the guide, so no intent is
        // nested.
        Intent second = launch(app);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertNull(second.getParcelableExtra("extra.guide_next_intent"));
    }
}

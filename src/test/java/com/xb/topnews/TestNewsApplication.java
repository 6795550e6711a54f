/*
 * Clears the static instance fields of the listed singletons and EventBus's defaultInstance by
 * reflection, and stops any leftover animations, before the real onCreate runs, so that startup
 * builds them all anew.
 */
package com.xb.topnews;

import com.dradanex.upgrade.UpdateReminder;
import com.dradanex.upgrade.UpgradeConfig;
import com.nineoldandroids.animation.ValueAnimator;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.VideoCache;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of NewsApplication. The app's singletons keep the first context
 * they are given, which in a test run is a former test's application, and the event bus keeps the
 * former tests' screens as subscribers: they all start afresh here. So do nineoldandroids'
 * animations: one that a former test left running keeps its place in the running list once that
 * test's frame messages are gone, and while the list is not empty, new animations are given no
 * frames.
 */
public class TestNewsApplication extends NewsApplication {
    @Override
    public void onCreate() {
        try {
            // Each class listed here must declare a static field named instance; a missing field
            // raises NoSuchFieldException, which becomes an AssertionError and fails the run at
            // startup.
            for (Class<?> singleton : new Class<?>[]{AppPreferences.class, AnalyticsLogStore.class, VideoCache.class,
                    UpgradeConfig.class, UpdateReminder.class}) {
                reset(singleton.getDeclaredField("instance"));
            }
            reset(EventBus.class.getDeclaredField("defaultInstance"));
            ValueAnimator.clearAllAnimations();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Called last, so NewsApplication's own startup finds every field empty.
        super.onCreate();
    }

    /**
     * setAccessible lets private fields be written, and a null target object works only because
     * these fields are static.
     */
    private static void reset(Field instance) throws IllegalAccessException {
        instance.setAccessible(true);
        instance.set(null, null);
    }
}

package com.xb.topnews;

import com.dradanex.upgrade.UpdateReminder;
import com.dradanex.upgrade.UpgradeConfig;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.VideoCache;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of NewsApplication. The app's singletons keep the first context
 * they are given, which in a test run is a former test's application: they start afresh here.
 */
public class TestNewsApplication extends NewsApplication {
    @Override
    public void onCreate() {
        for (Class<?> singleton : new Class<?>[]{AppPreferences.class, AnalyticsLogStore.class, VideoCache.class,
                UpgradeConfig.class, UpdateReminder.class}) {
            try {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        super.onCreate();
    }
}

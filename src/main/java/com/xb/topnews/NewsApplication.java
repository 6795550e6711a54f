/*
 * Sets up process-wide state before any screen runs. It publishes itself as the singleton, loads
 * preferences, copies the login token, uid, developer mode, context and root status into
 * RuntimeConfig and prefs, then starts Fresco and the Facebook SDK. ApiClient, HttpClient and
 * DebugTrigger reach getInstance() and prefs, so they depend on onCreate having run.
 */
package com.xb.topnews;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.iid.FirebaseInstanceId;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsDeeplink;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.developer.DeveloperActivity;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.bean.DeviceInfo;

public class NewsApplication extends Application {
    private static NewsApplication instance;

    public static NewsApplication getInstance() {
        return instance;
    }

    public AppPreferences prefs;

    /**
     * True while the main screen is up; cleared when it is destroyed or its task is swiped away.
     */
    public boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment.
        instance = this;
        prefs = AppPreferences.getInstance(this);
        // ApiClient reads loginToken on every request and sends it as the Login-Token header. A
        // null token means the header is left out.
        prefs.loginToken = prefs.getString("key.login_token", null);
        RuntimeConfig.uid = prefs.getUid();
        RuntimeConfig.developerMode = DeveloperActivity.isDeveloperMode(this);
        RuntimeConfig.apiContext = this;
        RuntimeConfig.isRooted = CommonUtils.isRooted();
        Fresco.initialize(this);
        FacebookSdk.sdkInitialize(this);
    }

    public boolean isStarted() {
        return ready;
    }

    public void reportDeviceInfoAsync() {
        DeviceInfo deviceInfo = new DeviceInfo();
        // The token can still be null before Firebase registration completes, and is then sent as
        // an empty string.
        String token = FirebaseInstanceId.getInstance().getToken();
        deviceInfo.setUserPushId(token == null ? "" : token);
        // No callback is passed, so the answer and any failure are dropped.
        ActionReporter.updateDeviceInfo(deviceInfo, null);
    }

    public void flushAnalytics() {
        // Delegates to the log store, which decides what counts as pending.
        AnalyticsLogStore.getInstance(this).uploadPendingFiles();
    }

    public void handleDeferredDeeplink(AnalyticsDeeplink event) {
        AnalyticsLogStore.getInstance(this).logEventAsync(event);
    }
}

/*
 * Shows an animated splash image while the app sets up its identity and server config, then opens
 * the main screen, or the guide screen first when one is due. onCreate queues a 4000 ms fallback
 * message and makes sure a unique id exists, computing it on a background task when missing. It
 * then calls requestConfig. A successful config is saved on a worker thread, which reschedules the
 * message so the splash stays up at least 2000 ms. SplashHandler turns the message into
 * startNextActivity on the main thread, and the destroyed flag set in onDestroy guards the late
 * callbacks.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.common.http.client.request.RequestHandle;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.xb.tin.R;
import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.ChannelCache;
import com.xb.topnews.InstallationId;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.cache.ObjectStorage;
import com.xb.topnews.deeplink.DeferredDeepLinkFetcher;
import com.xb.topnews.fcm.DaemonFakeService;
import com.xb.topnews.fcm.DaemonRealService;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.net.params.ConfigCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.UUID;

public class SplashActivity extends BaseActivity {

    private SimpleDraweeView splashImage;
    private DeferredDeepLinkFetcher deepLinkFetcher;

    /**
     * Holds the activity only weakly, so a pending delayed message does not keep a destroyed
     * splash alive. A cleared reference, or a destroyed splash, makes the message a no-op.
     */
    private static final class SplashHandler extends Handler {

        /**
         * Weak, so a delayed message cannot keep the activity reachable; get() returns null once
         * it has been collected.
         */
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            switch (msg.what) {
                case MSG_WELCOME_SHOW_FINISHED:
                    // A destroyed activity is skipped because finish() already ran, or the user
                    // left, and a second launch of MainActivity must not happen.
                    if (activity != null && !activity.destroyed) {
                        activity.startNextActivity();
                    }
                    break;
            }

        }
    }

    /**
     * Created on the main thread in onCreate, so messages sent from the config worker thread still
     * run handleMessage on the main thread.
     */
    SplashHandler handler;
    private static final int MSG_WELCOME_SHOW_FINISHED = 100;
    /**
     * onCreate queues the message with this delay no matter what, so the app moves on even when
     * the config request fails or never answers.
     */
    private static final int MSG_WELCOME_SHOW_DELAY = 4000; // 最长显示启动画面4000ms
    /**
     * Only applies after a successful config: the message is moved earlier, but never before this
     * much time since startTime.
     */
    private static final long MIN_WELCOME_SHOW_TIME = 2000L; // 至少显示启动画面2000ms

    /**
     * Read by the handler, the id AsyncTask and both config callbacks, so work finishing after
     * onDestroy does nothing visible.
     */
    boolean destroyed = false;
    /**
     * Taken right after the fallback message is queued; it is the baseline for the minimum display
     * time.
     */
    long startTime;


    private RequestHandle configRequest;
    /**
     * Stays null unless the config succeeds; startNextActivity adds its update and startup extras
     * only when it is set.
     */
    AppConfig  appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        destroyed = false;

        splashImage = (SimpleDraweeView) findViewById(R.id.iv_splash);
        Uri uri = Uri.parse("res://" + getPackageName() + "/" + R.mipmap.splash);
        splashImage.setController(Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true).setUri(uri)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                        // Fresco passes a non-null Animatable only for animated images, so a
                        // static splash skips the reflection and start.
                        if (anim != null) {
                            // 通过反射修改动画 drawable 的私有字段 a
                            try {
                                Field field = com.facebook.imagepipeline.animated.a.a_2.class.getDeclaredField("a");
                                field.setAccessible(true);
                                field.set(anim, 1);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                            // If the reflective write throws, the exception is only printed and
                            // the animation still starts.
                            anim.start();
                        }
                    }
                })
                .build());

        //创建快捷方式
        SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        // The flag is set right after the broadcast and no result is awaited, so the shortcut
        // request goes out once per stored preferences.
        boolean shortcutAdded = preferences.getBoolean("short", false);
        if (!shortcutAdded) {
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // Asks the launcher not to add a second icon if one with the same name exists.
            intent.putExtra("duplicate", false);
            Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
            launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The shortcut relaunches this splash activity, so every shortcut start goes through
            // the same setup.
            launcherIntent.setClass(this, getClass());
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher));
            sendBroadcast(intent);

            preferences.edit().putBoolean("short", true).apply();
        }


        handler = new SplashHandler(this);
        handler.sendEmptyMessageDelayed(MSG_WELCOME_SHOW_FINISHED, MSG_WELCOME_SHOW_DELAY);

        startTime = System.currentTimeMillis();

        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("all");

        // requestConfig sends the advertiser and AppsFlyer ids read from prefs, so on first run
        // they are stored in the background before the request is made.
        if (TextUtils.isEmpty(NewsApplication.getInstance().prefs.getUniqueId())) {
            new AsyncTask<Void, Void, Void>() {
                protected Void doInBackground(Void... params) {
                    String advertiserId = "";
                    try {
                        // A blocking Play Services call, which is why it runs in doInBackground;
                        // any of the caught failures leaves advertiserId empty.
                        AdvertisingIdClient.Info info = AdvertisingIdClient
                                .getAdvertisingIdInfo(NewsApplication.getInstance());
                        if (info != null) {
                            advertiserId = info.getId();
                        }
                    } catch (IOException | GooglePlayServicesNotAvailableException
                            | GooglePlayServicesRepairableException e2) {
                    }

                    String appsflyerId = AppsFlyerLib.getInstance().getUniquePsuedoID();
                    AppPreferences prefs = NewsApplication.getInstance().prefs;
                    prefs.setAdvertiserId(advertiserId);
                    prefs.setAppsflyerId(appsflyerId);

                    // The device id is written only when absent, so an existing one survives a
                    // recomputed unique id.
                    if (TextUtils.isEmpty(prefs.getDid())) {
                        prefs.setDid(InstallationId.getInstallationId(NewsApplication.getInstance()));
                    }

                    String uid;

                    // AppsFlyer id first, then advertising id, then a random UUID. For example, an
                    // empty AppsFlyer id with an advertising id present makes that advertising id
                    // the uid.
                    if (!TextUtils.isEmpty(appsflyerId)) {
                        uid = appsflyerId;
                    } else if (!TextUtils.isEmpty(advertiserId)) {
                        uid = advertiserId;
                    } else {
                        uid = UUID.randomUUID().toString();
                    }

                    prefs.setUniqueId(uid);

                    return null;
                }

                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the main thread; skipping it after destroy avoids a
                    // request whose callbacks would be ignored anyway.
                    if (!SplashActivity.this.destroyed) {
                        requestConfig();
                    }
                }
            }.execute();
        } else {
            requestConfig();
        }

        // Runs alongside the config request and does not hold back navigation.
        deepLinkFetcher = new DeferredDeepLinkFetcher(this);
        deepLinkFetcher.fetchDeferredDeepLinks();
    }

    /**
     * Called only from SplashHandler, on the main thread, either at the 4000 ms fallback or at the
     * rescheduled time after a config success.
     */
    private void startNextActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        if(appConfig != null){
            intent.putExtra("extra.registered", true);
            intent.putExtra("extra.update", appConfig.getUpdate());
            intent.putExtra("extra.startup_activity", appConfig.getStartupActivity());

        }

        // The guide gets the MainActivity intent as an extra, so it can continue there when done.
        if (GuideActivity.shouldShowGuide(getApplicationContext())) {
            Intent guideIntent = new Intent(this, GuideActivity.class);

            guideIntent.putExtra("extra.guide_next_intent", intent);
            intent = guideIntent;

        }

        startActivity(intent);
        // Finishing takes the splash off the back stack; onDestroy then cancels what is still
        // pending.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued navigation so a message cannot arrive for an activity that is gone.
        handler.removeMessages(MSG_WELCOME_SHOW_FINISHED);
        destroyed = true;
        if (configRequest != null) {
            // Null when the first-run id task had not yet finished, since requestConfig had not
            // run.
            configRequest.cancel();
        }
        // Clears the fetcher's own reference to this activity before the field is released.
        deepLinkFetcher.activityRef.clear();
        deepLinkFetcher = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * A null cid marks the home entry; it is put first in front of the server's channel list
     * before saving.
     */
    public static Channel createHomeChannel(Context context) {
        Channel homeChannel = new Channel();
        homeChannel.setCid(null);
        homeChannel.setName(context.getString(R.string.channel_home));
        return homeChannel;
    }

    final void requestConfig() {
        final AppPreferences prefs = NewsApplication.getInstance().prefs;
        int channelVersion = prefs.getChannelVersion();
        Channel[] myChannels = ChannelCache.getMyChannels(getApplicationContext());
        // The caches may return null, for example on first run, and the request gets empty arrays
        // instead.
        if (myChannels == null) {
            myChannels = new Channel[0];
        }
        Channel[] otherChannels = ChannelCache.getOtherChannels(getApplicationContext());
        if (otherChannels == null) {
            otherChannels = new Channel[0];
        }

        // Stays true until one config has succeeded and setAppConfigSuccess was stored.
        boolean configChanged = !prefs.isAppConfigSuccess();
        String advertiserId = prefs.getAdvertiserId();
        String appsflyerId = prefs.getAppsflyerId();

        configRequest = CommentApi.fetchAppConfig(RuntimeConfig.apiContext, advertiserId, appsflyerId,
                configChanged, channelVersion, myChannels, otherChannels, new ConfigCallback<AppConfig>() {
                    @Override
                    public void onFailure(int errno, String errmsg) {
                        if (!destroyed) {
                            // 1: API 已失效
                            if (errno == 1) {
                                // The dialog cannot be dismissed by back, but the fallback message
                                // is still queued, so after 4000 ms the app moves on without
                                // config extras.
                                new AlertDialog.Builder(SplashActivity.this)
                                        .setMessage(R.string.api_invalided_msg)
                                        .setPositiveButton(R.string.sure, null)
                                        .setCancelable(false)
                                        .show();
                            } else {
                                // Other errors only report device info; navigation is left to the
                                // fallback message.
                                NewsApplication.getInstance().reportDeviceInfoAsync();
                            }
                        }
                    }

                    @Override
                    public void onSuccess(final AppConfig config) {
                        if (!destroyed) {
                            // Set on the main thread before the worker starts, so the worker's
                            // appConfig check and startNextActivity see it.
                            appConfig = config;
                            // When the server asks for keep-alive, the real daemon service is
                            // stopped and the fake one is started in its place.
                            if(config.getSetting() != null && config.getSetting().isKeepLive()){
                                stopService(new Intent(SplashActivity.this, DaemonRealService.class));
                                startService(new Intent(SplashActivity.this, DaemonFakeService.class));
                            }

                            NewsApplication.getInstance().reportDeviceInfoAsync();

                            // Storage writes and the location start run off the main thread; only
                            // the handler message comes back to it.
                            new Thread() {
                                public void run() {
                                    AppPreferences prefs = NewsApplication.getInstance().prefs;
                                    prefs.setAppConfigSuccess();

                                    AppConfig.ChannelInfo channelInfo = config.getChannelInfo();

                                    if (channelInfo != null) {
                                        prefs.putInt("key.channel_version", channelInfo.getVersion());

                                        if (!ArrayUtils.isEmpty(channelInfo.getMyChannels())) {

                                            Channel[] myChannels;

                                            // The home channel is added in front. For example, 5
                                            // server channels are stored as 6 with home first.
                                            myChannels = ArrayUtils.concat(new Channel[] { createHomeChannel(getApplicationContext()) },
                                                    channelInfo.getMyChannels());

                                            ObjectStorage.writeObject(getApplicationContext(),
                                                    "object.my_channels", myChannels);
                                        }

                                        // An empty or missing list leaves the stored one as it
                                        // was, so cached channels are not wiped.
                                        if (!ArrayUtils.isEmpty(channelInfo.getOtherChannels())) {
                                            ObjectStorage.writeObject(getApplicationContext(),
                                                    "object.other_channels", channelInfo.getOtherChannels());
                                        }
                                    }

                                    prefs.setAppSetting(config.getSetting());
                                    // A missing uid is stored as an empty string, so
                                    // RuntimeConfig.uid is never null after this point.
                                    RuntimeConfig.uid = config.getUid() != null ? config.getUid() : "";
                                    prefs.putString("key.uid", RuntimeConfig.uid);

                                    MainActivity.startLocationTrackingIfEnabled(getApplicationContext());

                                    if (appConfig != null) {
                                        long now = System.currentTimeMillis();
                                        // With startTime at 0, a config saved at 1500 ms waits
                                        // another 500 ms, while one saved at 2600 ms moves on at
                                        // once. Both cases first remove the 4000 ms message.
                                        if (now - startTime >= MIN_WELCOME_SHOW_TIME) {
                                            handler.removeMessages(MSG_WELCOME_SHOW_FINISHED);
                                            handler.sendEmptyMessage(MSG_WELCOME_SHOW_FINISHED);
                                        } else {
                                            handler.removeMessages(MSG_WELCOME_SHOW_FINISHED);
                                            handler.sendEmptyMessageDelayed(MSG_WELCOME_SHOW_FINISHED,
                                                    MIN_WELCOME_SHOW_TIME - (now - startTime));
                                        }
                                    }
                                }
                            }.start();
                        }
                    }
                });

    }
}

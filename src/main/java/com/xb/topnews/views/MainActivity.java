/*
 * Hosts one page per channel in a ViewPager whose adapter reads the channels array; the channel
 * manager's result reloads that array and refreshes the adapter. onCreate sets the theme, builds
 * the views and, on a fresh start only, handles the splash extras (update result, startup
 * activity) and the deferred link, then marks the application ready; onDestroy clears that mark.
 * handleIntent serves both the first intent and later ones from onNewIntent: the settings action,
 * links in the app's scheme and notification messages. The drawer stays locked closed unless it is
 * opened from the settings button or the settings action.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;

import com.dradanex.upgrade.UpdateChecker;
import com.dradanex.upgrade.UpdateResult;
import com.xb.tin.R;
import com.xb.topnews.ChannelCache;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.adapter.TabPagerAdapter;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsPush;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.NetworkUtils;
import com.xb.topnews.cache.OfflineWebCache;
import com.xb.topnews.deeplink.DeepLinkHandler;
import com.xb.topnews.detail.WebPageDialog;
import com.xb.topnews.net.DeepLinkRouter;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.net.bean.NoticMsg;

import java.io.File;

/**
 * The main screen: one NewsListFragment page per channel (home first), the settings drawer and
 * the channel manager button. It also takes the splash's extras, notification taps and deep
 * links.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches for ChannelActivity.
     */
    private static final int REQUEST_CHANNEL = 1;

    public ViewPager viewPager;
    public TabPagerAdapter tabAdapter;
    private DrawerLayout drawerLayout;
    /**
     * Read by every adapter method and by onClick; onActivityResult replaces it as a whole before
     * it notifies the adapter.
     */
    private Channel[] channels;
    /**
     * Set when showStartupActivity's page is ready and closed in onDestroy; it stays null when
     * there is no startup activity.
     */
    WebPageDialog startupDialog;

    /**
     * The tap of a push notification opens this screen with the message, which then opens what
     * the message points at.
     */
    public static Intent createNoticIntent(Context context, NoticMsg noticMsg) {
        // The message travels as a parcelable extra, which handleIntent reads back.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra.notic_msg", noticMsg);
        return intent;
    }

    /**
     * The config's setting.reportStat.location asks for location reports, but the app has no
     * location permission and the API no endpoint to send them to, so there is nothing to start.
     */
    public static void startLocationTrackingIfEnabled(Context context) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // drawerLayout is still null at this point, so applyTheme only sets the stored theme and
        // does not recreate.
        applyTheme();
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        updateDrawerLock();
        findViewById(R.id.btn_settings).setOnClickListener(this);
        findViewById(R.id.btn_channel).setOnClickListener(this);

        channels = loadChannels();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter indexes channels by position, so getCount and the array always agree;
        // loadChannels never returns null.
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return NewsListFragment.newInstance(channels[position]);
            }

            @Override
            public int getCount() {
                return channels.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return channels[position].getName();
            }

            // Pages are tagged by channel, so after the channel list changes every page is
            // placed again and keeps its own channel's fragment.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public String makeItemTag(int containerId, int position) {
                // Appending the cid makes the tag differ whenever a position holds another channel
                // than before.
                return super.makeItemTag(containerId, position) + ":" + channels[position].getCid();
            }
        };
        viewPager.setAdapter(tabAdapter);

        // The extras are handled once, not again when the activity is recreated.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // extra.registered marks a config from the splash; its update result may be null.
            if (intent.getBooleanExtra("extra.registered", false)) {
                UpdateChecker checker = new UpdateChecker(this);
                // A result handed over at start follows the remind policy.
                checker.hasResult = true;
                checker.handleResult((UpdateResult) intent.getParcelableExtra("extra.update"));
            }
            AppConfig.StartupActivity startupActivity = intent.getParcelableExtra("extra.startup_activity");
            // Present only when the splash passed one; its page is prepared in the background.
            if (startupActivity != null) {
                showStartupActivity(startupActivity);
            }
            DeepLinkHandler deepLinkHandler = new DeepLinkHandler(this);
            deepLinkHandler.checkFacebookDeferredLink();
            // An App Link opens its target's screen there, and not the screen of its data too.
            if (!deepLinkHandler.handled) {
                handleIntent(intent);
            }
        }
        // Set once the pages and extras are in place.
        NewsApplication.getInstance().ready = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later intents to this running screen get the same handling, but not the splash extras or
        // the deferred link check.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The drawer is unlocked before it opens, since it is otherwise locked closed.
        if ("com.xb.topnews.action.show_settings".equals(intent.getAction())) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.openDrawer(GravityCompat.START);
        }
        // A link in the app's own scheme opens the screen the router maps it to.
        if (intent.getData() != null) {
            // A null from the router means no screen matches, and nothing starts.
            Intent target = DeepLinkRouter.createMapIntent(this, intent.getData().toString());
            if (target != null) {
                startActivity(target);
            }
        }
        NoticMsg noticMsg = intent.getParcelableExtra("extra.notic_msg");
        if (noticMsg != null) {
            // The open is logged with the network type, whether the app was already started and
            // the message id, before the message's target opens.
            AnalyticsPush event = new AnalyticsPush(AnalyticsPush.PushSource.FIREBASE);
            event.network = NetworkUtils.getNetworkType(this);
            event.action = AnalyticsPush.PushAction.OPEN;
            event.appOpened = NewsApplication.getInstance().isStarted();
            event.msgId = noticMsg.getMsgId();
            AnalyticsLogStore.getInstance(getApplicationContext()).logEventAndUpload(event);
            DisplayUtils.openNoticMsg(this, noticMsg);
        }
    }

    /**
     * The stored channels with home first; only home before a config has stored any.
     */
    private Channel[] loadChannels() {
        Channel[] myChannels = ChannelCache.getMyChannels(this);
        // Falls back to a one-element array holding the home channel.
        return myChannels != null ? myChannels : new Channel[]{SplashActivity.createHomeChannel(this)};
    }

    /**
     * Shows the page saved by OfflineWebCache for this startup activity; a page not saved yet is
     * saved first (its id and path are kept until the dialog has shown it), or shown from its url
     * when saving fails. The dialog appears once the page has loaded.
     */
    private void showStartupActivity(final AppConfig.StartupActivity startupActivity) {
        // File checks and page saving run off the main thread; only the dialog is built on it.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AppPreferences prefs = NewsApplication.getInstance().prefs;
                String path = prefs.getString("key.startup_activity_path", null);
                // The page is saved again when the stored id differs, when there is no stored path
                // or when the file is gone; e.g. the same id with a deleted file saves again.
                if (!TextUtils.equals(startupActivity.getId(), prefs.getString("key.startup_activity_id", null))
                        || path == null || !new File(path).exists()) {
                    path = OfflineWebCache.cachePage(getApplicationContext(), startupActivity.getUrl());
                    // A null path from a failed save is stored too, so the next start tries to
                    // save again.
                    prefs.setStartupActivity(startupActivity.getId(), path);
                }
                // A saved page loads from its file; otherwise the remote url is used.
                return path != null ? "file://" + path : startupActivity.getUrl();
            }

            @Override
            protected void onPostExecute(String url) {
                // The screen may be gone by the time saving ends; then no dialog is made.
                if (!destroyed) {
                    startupDialog = new WebPageDialog(MainActivity.this, startupActivity.getId(), url);
                    // Loading the url is what later makes the dialog appear.
                    startupDialog.webView.loadUrl(url);
                }
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_settings) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (v.getId() == R.id.btn_channel) {
            // Sends the cid of the page in view to the channel manager.
            startActivityForResult(ChannelActivity.createIntent(this,
                    channels[viewPager.getCurrentItem()].getCid()), REQUEST_CHANNEL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The channel manager answers RESULT_OK when the lists changed or a channel was picked.
        if (requestCode == REQUEST_CHANNEL && resultCode == RESULT_OK) {
            // Reloading before notifying matters: getItemPosition answers POSITION_NONE, so every
            // page is placed again against the new array.
            channels = loadChannels();
            tabAdapter.notifyDataSetChanged();
            if (data != null) {
                String cid = data.getStringExtra("extra.selected_cid");
                // Moves without animation to the page whose cid equals the selected one; a null
                // cid matches only a channel whose cid is null.
                for (int i = 0; i < channels.length; i++) {
                    if (TextUtils.equals(channels[i].getCid(), cid)) {
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        }
    }

    /**
     * Closed, the drawer stays locked so side swipes turn the pages; it opens from the settings
     * button. The drawer calls this when it starts another screen.
     */
    public void updateDrawerLock() {
        // Closing without animation before locking keeps swipes on the pager from then on.
        drawerLayout.closeDrawer(GravityCompat.START, false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Sets the light or dark theme as stored; once the screen is built, it is made again in that
     * theme.
     */
    public void applyTheme() {
        // A non-null drawerLayout means the screen is built, so the activity is recreated, and its
        // new onCreate then sets the stored theme through the other branch.
        if (drawerLayout != null) {
            recreate();
        } else {
            setTheme(AppPreferences.getInstance(this).isDarkTheme()
                    ? R.style.AppTheme_Dark_NoActionBar : R.style.AppTheme_NoActionBar);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes and relocks an open drawer; only with the drawer closed does it leave
        // the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            updateDrawerLock();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The ready mark is cleared before the startup dialog closes.
        NewsApplication.getInstance().ready = false;
        if (startupDialog != null) {
            startupDialog.close();
        }
        super.onDestroy();
    }
}

/*
 * Tests MainActivity's tabs, the extras the splash hands it, and its settings drawer. Tabs come
 * from the channel array stored under object.my_channels. Tests write that array before building
 * the activity, and rewrite it to act as the channel manager. Pages are read back as
 * NewsListFragments from the tab adapter. Startup pages are checked through the dialog's WebView,
 * fed either from a file already saved in preferences or from a local HTTP server. DeepLinkTest
 * also uses channel, storeChannels and page.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.dradanex.upgrade.NewVersionActivity;
import com.sun.net.httpserver.HttpServer;
import com.dradanex.upgrade.UpdateResult;
import com.xb.tin.R;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.ObjectStorage;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.net.params.GsonHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only cid and name are set. The home channel from SplashActivity.createHomeChannel has a null
     * cid.
     */
    static Channel channel(String cid, String name) {
        Channel channel = new Channel();
        channel.setCid(cid);
        channel.setName(name);
        return channel;
    }

    /** The channels as the splash stores them, home first. */
    static void storeChannels(Channel... channels) {
        ObjectStorage.writeObject(RuntimeEnvironment.getApplication(), "object.my_channels", channels);
    }

    static NewsListFragment page(MainActivity main, int position) {
        // Returns the fragment the tab adapter holds for that pager position.
        return (NewsListFragment) main.tabAdapter.getFragment(main.viewPager, position);
    }

    @Test
    public void pagesFollowStoredChannelsAndChannelManagerResultSelectsChannel() {
        storeChannels(SplashActivity.createHomeChannel(app), channel("1", "Video"), channel("2", "City"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager create its pages before they are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.tabAdapter.getCount());
        assertEquals("Home", main.tabAdapter.getPageTitle(0));
        assertNull(page(main, 0).channel.getCid());
        assertEquals("1", page(main, 1).channel.getCid());

        main.findViewById(R.id.btn_channel).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChannelActivity.class.getName(), request.intent.getComponent().getClassName());
        // No channel is preselected when the manager is opened.
        assertNull(request.intent.getStringExtra("extra.selected_cid"));

        // The channel manager saved new lists and picked Tech.
        storeChannels(SplashActivity.createHomeChannel(app), channel("2", "City"), channel("4", "Tech"));
        // The result names only cid 4. The tabs are rebuilt from the rewritten storage as Home,
        // City, Tech, and Tech is selected at index 2.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("extra.selected_cid", "4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, main.tabAdapter.getCount());
        assertEquals("Tech", main.tabAdapter.getPageTitle(2));
        assertEquals(2, main.viewPager.getCurrentItem());
        assertEquals("4", page(main, 2).channel.getCid());
        assertEquals("2", page(main, 1).channel.getCid());
    }

    @Test
    public void splashExtrasOpenUpdateScreenAndSavedStartupPage() throws Exception {
        UpdateResult update = new UpdateResult();
        update.setAppType("android");
        update.setVersion("9.0");
        update.setUrl("http://127.0.0.1/app.apk");
        // a startup activity whose page OfflineWebCache saved before
        File page = new File(app.getCacheDir(), "offline_web/a1/index.html");
        page.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(page)) {
            writer.write("<html><body>Lantern night</body></html>");
        }
        // The saved id a1 matches the startup activity in the intent, so the dialog loads the
        // saved file rather than the remote url.
        AppPreferences.getInstance(app).setStartupActivity("a1", page.getPath());
        AppConfig.StartupActivity startup = GsonHolder.gson.fromJson(
                "{\"id\":\"a1\",\"url\":\"https://m.newsapp.example/activity/a1\"}", AppConfig.StartupActivity.class);

        Intent intent = new Intent(app, MainActivity.class).putExtra("extra.registered", true)
                .putExtra("extra.update", update).putExtra("extra.startup_activity", startup);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NewVersionActivity.class.getName(), next.getComponent().getClassName());
        // The update result passes through unchanged under intent.extra.app_version for
        // NewVersionActivity.
        UpdateResult shown = next.getParcelableExtra("intent.extra.app_version");
        assertEquals("9.0", shown.getVersion());

        await(() -> main.startupDialog != null);
        assertEquals("file://" + page.getPath(), shadowOf(main.startupDialog.webView).getLastLoadedUrl());
    }

    @Test
    public void startupPageNotYetShownIsKeptForTheNextStart() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 binds any free port, and every request to the page server is counted.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] body = "<html><body>Lantern night</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        try {
            // Nothing is saved for a2, so the first start must download the page.
            AppConfig.StartupActivity startup = GsonHolder.gson.fromJson("{\"id\":\"a2\",\"url\":\"http://127.0.0.1:"
                    + pages.getAddress().getPort() + "/a2.html\"}", AppConfig.StartupActivity.class);
            Intent intent = new Intent(app, MainActivity.class).putExtra("extra.startup_activity", startup);
            ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, intent).setup();
            await(() -> first.get().startupDialog != null);
            // left before the page has loaded in the dialog
            first.pause().stop().destroy();

            // The second start, with the same extra, loads the file saved under
            // key.startup_activity_path. The single request shows the page was not downloaded
            // again.
            final MainActivity next = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            await(() -> next.startupDialog != null);
            assertEquals("file://" + AppPreferences.getInstance(app).getString("key.startup_activity_path", null),
                    shadowOf(next.startupDialog.webView).getLastLoadedUrl());
            assertEquals(1, requests.get());
        } finally {
            // Stops the server immediately, whether or not an assertion failed.
            pages.stop(0);
        }
    }

    @Test
    public void showSettingsActionOpensDrawer() throws Exception {
        storeChannels(SplashActivity.createHomeChannel(app));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Locked closed, the drawer cannot be swiped open; the settings action must open it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        main.onNewIntent(new Intent(app, MainActivity.class).setAction("com.xb.topnews.action.show_settings"));
        // No frames are drawn here: the drawer slides open as each frame's computeScroll moves it.
        await(() -> {
            // Each poll runs 50 ms of work, then steps the drawer's scroll by hand, until the
            // drawer reports open.
            NewsServerRule.runFor(Duration.ofMillis(50));
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
    }
}

/*
 * Drives the main screen's settings drawer under Robolectric, with the test server rule in place,
 * and checks each drawer action from start to finish: text size and picture mode, the night-mode
 * toggle, clearing the cache, and logging out. setUp stores two channels before each test.
 * openDrawer then builds MainActivity and taps the settings button, and it leaves the controller
 * and activity in fields that the label and dialog helpers read afterwards. Choices are made
 * through the most recent AlertDialog. Each outcome is checked in AppPreferences and in the labels
 * and list pages the user sees.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static com.xb.topnews.views.MainActivityTest.channel;
import static com.xb.topnews.views.MainActivityTest.page;
import static com.xb.topnews.views.MainActivityTest.storeChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.VideoCache;
import com.xb.topnews.net.bean.User;
import com.xb.topnews.net.params.GsonHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerTest {
    /**
     * A new rule is created for each test. Its server records the requests it receives, and its
     * static runFor and await helpers move the app's pending work along.
     */
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is fetched once per test instance. The font check later calls getInstance again and
     * expects to see the same stored value.
     */
    private final AppPreferences prefs = AppPreferences.getInstance(app);
    /**
     * Both fields stay null until openDrawer runs. The night-mode test reads controller.get()
     * again because recreating the activity replaces the instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        // The home channel plus channel "2" gives the pager two pages, so the font test can check
        // that a change reaches both pages and not only the one on screen.
        storeChannels(SplashActivity.createHomeChannel(app), channel("2", "City"));
    }

    private void openDrawer() {
        // setup() carries the activity through create, start and resume, so the drawer's views
        // exist before they are clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.btn_settings).performClick();
        // Idling the main looper runs the work posted by the click, so the drawer labels are
        // filled in before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String label(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * This returns only the most recently shown dialog, so it must be called right after the click
     * that opens the wanted dialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void textSizeAndPictureModeAreSavedAndApplied() {
        openDrawer();
        assertEquals("Normal", label(R.id.tv_text_font));
        main.findViewById(R.id.text_font).performClick();
        // Item 2 of the font list. The expected results are a stored value of 2, the label
        // "Large", and a scale of 1.15 on both pages.
        shadowOf(dialog().getListView()).performItemClick(2);
        assertEquals(2, AppPreferences.getInstance(app).getTextFont());
        assertEquals("Large", label(R.id.tv_text_font));
        assertEquals(1.15f, page(main, 0).adapter.fontScale, 0.001f);
        assertEquals(1.15f, page(main, 1).adapter.fontScale, 0.001f);

        assertEquals("Always", label(R.id.tv_pic_mode));
        main.findViewById(R.id.pic_mode).performClick();
        shadowOf(dialog().getListView()).performItemClick(2);
        // Picture mode is stored as a plain int under "pic_mode", and index 2 maps to MODE_NEVER.
        assertEquals(2, (int) prefs.getInt("pic_mode", 0));
        assertEquals(AppPreferences.PicMode.MODE_NEVER, prefs.getPicMode());
        assertEquals("Never", label(R.id.tv_pic_mode));
    }

    /** The first news row of the home page, once it has its news. */
    private TextView homeTitle() throws Exception {
        final NewsListFragment home = page(main, 0);
        // Each poll first runs 100 ms of app time, so the server's reply and the list layout can
        // happen before the row is looked up again.
        await(() -> {
            NewsServerRule.runFor(Duration.ofMillis(100));
            return !home.newses.isEmpty() && home.recyclerView.findViewHolderForAdapterPosition(0) != null;
        });
        return (TextView) home.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title);
    }

    @Test
    public void nightModeRethemesTheOpenScreen() throws Exception {
        openDrawer();
        // Before the toggle, the first headline uses the day text colour.
        assertEquals(app.getResources().getColor(R.color.textcolor_normal), homeTitle().getCurrentTextColor());
        assertEquals("Night mode", label(R.id.tv_dark_mode));
        // Tapping the label itself toggles the theme, and the preference is written right away,
        // before any recreation.
        main.findViewById(R.id.tv_dark_mode).performClick();
        assertTrue(prefs.getBoolean("theme_dark", false));
        // Running zero time lets the posted recreation take place. controller.get() then returns
        // the new activity, and main must be reassigned, otherwise later lookups would read the
        // old instance.
        NewsServerRule.runFor(Duration.ZERO);
        main = controller.get();
        assertEquals("Day mode", label(R.id.tv_dark_mode));
        // In the dark theme the window background is expected to be a ColorDrawable. Any other
        // drawable would make this cast fail.
        assertEquals(app.getResources().getColor(R.color.background_dark),
                ((ColorDrawable) main.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.textcolor_normal_dark), homeTitle().getCurrentTextColor());
    }

    @Test
    public void clearCacheEmptiesTheCaches() throws Exception {
        // The cache instance is obtained before getPath is read, and the seed file is written into
        // that path.
        VideoCache.getInstance(app);
        File video = new File(VideoCache.getPath(), "clip.mp4");
        // mkdirs is called because the cache directory may not exist yet in a fresh test
        // environment.
        video.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(video)) {
            writer.write("video bytes");
        }
        // This seeds a comment draft keyed by a content id. commit() writes it synchronously, so
        // it is in place before the drawer measures the cache.
        app.getSharedPreferences("comment_draft.conf", Context.MODE_PRIVATE).edit().putString("101", "draft").commit();
        openDrawer();
        // A non-zero size shows that the seeded video and draft are counted in the cache size.
        assertFalse("0 B".equals(label(R.id.tv_cache_size)));

        main.findViewById(R.id.clear_cache).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the cache finishes after the positive button returns, so the size label is
        // awaited instead of read right away.
        await(() -> "0 B".equals(label(R.id.tv_cache_size)));
        assertFalse(video.exists());
        assertTrue(app.getSharedPreferences("comment_draft.conf", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void logoutClearsTheUser() {
        // The user is built through the app's shared Gson, so the JSON field names map the same
        // way they do in the app.
        prefs.setLoginUser(GsonHolder.gson.fromJson(
                "{\"id\":1,\"nickname\":\"Lan\",\"avatar\":\"https://img.newsapp.example/u/1.jpg\"}", User.class));
        prefs.setLoginToken("token-1");
        openDrawer();
        assertEquals("Lan", label(R.id.tv_nickname));

        // Tapping the avatar while signed in asks for confirmation before logging out.
        main.findViewById(R.id.sdv_avatar).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getLoginUser());
        // The token is checked on the application-wide prefs field, so logout must clear that
        // field as well as the stored user.
        assertNull(NewsApplication.getInstance().prefs.loginToken);
        assertEquals("Sign in with Facebook", label(R.id.tv_nickname));
    }
}

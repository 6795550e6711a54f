/*
 * Tests the article detail screen under Robolectric against the test server. The tests cover
 * loading the page and its comments, a comment handed back from the editor, the read-time report,
 * opening a news item by id alone, the error view and its retry, the page's picture bridge,
 * recommended rows, collecting, and the actions sheet. fetchNews gets a real News from the server
 * and is also used by the video tests. Most tests pass that News into createIntent, while the
 * id-only tests make the activity fetch it. Results are read from the shadows of the web view and
 * the activity, and from the requests the server received.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.provider.NewsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import newsserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * Calls the real NewsApi and waits until onSuccess has stored the result. onFailure does
     * nothing, so a failed request leaves the reference null, and the outcome then rests on await
     * alone.
     */
    public static News fetchNews(long contentId) throws Exception {
        // An AtomicReference is used because the callback may run on a different thread from the
        // test that waits on it.
        final AtomicReference<News> news = new AtomicReference<>();
        NewsApi.getNewsDetail(contentId, new ConfigCallback<News>() {
            @Override
            public void onSuccess(News result) {
                news.set(result);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        await(() -> news.get() != null);
        return news.get();
    }

    @Test
    public void articleLoadsItsPageAndServerCommentsAndReturnsTheCount() throws Exception {
        News news = fetchNews(101);
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "2", news)).setup();
        NewsDetailActivity activity = controller.get();
        // The web view loads the news item's own link.
        assertEquals(news.getLink(), shadowOf(activity.webView).getLastLoadedUrl());
        // The first page of the article's comments, newest first.
        await(() -> activity.commentAdapter.getCount() == 6);
        assertEquals("So crowded", ((Comment) activity.commentAdapter.getItem(0)).getContent());

        // A comment posted in the editor raises the count handed back.
        activity.findViewById(R.id.tv_comment_editor).performClick();
        // The editor is started for a result, and reading it back also gives the request intent
        // that the reply must answer.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CommentEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The result reuses the comment already in row 0. The count still goes from 6 to 7, so a
        // returned comment is added without being matched against existing rows.
        Comment posted = ((Comment) activity.commentAdapter.getItem(0));
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("extra.comment", posted));
        assertEquals(7, activity.commentAdapter.getCount());
        // Going back sets RESULT_OK with the content id and the comment count. The count is 11,
        // not the 7 loaded rows, so it reflects the article's total rather than the first page.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(101, shadowOf(activity).getResultIntent().getLongExtra("extra.content_id", 0));
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("extra.comment_num", 0));

        // Pausing and stopping the activity sends exactly one read-time report, and that report
        // carries the content id.
        controller.pause().stop();
        await(() -> rule.server.received("/v1/report/read_time").size() == 1);
        assertEquals(101, rule.server.received("/v1/report/read_time").get(0).get("content_id").getAsLong());
    }

    @Test
    public void deepLinkWithOnlyAnIdFetchesTheNews() throws Exception {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 106, "", "")).setup().get();
        await(() -> "https://news.newsapp.example/v1/article/106/story".equals(
                shadowOf(activity.webView).getLastLoadedUrl()));
    }

    @Test
    public void aNewsThatCannotBeHadShowsTheErrorViewAndATapAsksAgain() throws Exception {
        // The port is kept so the restarted server listens where the app already sends its
        // requests.
        int port = rule.server.getPort();
        // The server is stopped before the activity starts, so its fetch fails and the error view
        // appears.
        rule.server.stop();
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 106, "", "")).setup().get();
        View error = activity.findViewById(R.id.webview_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        // Once the error view is showing, the loading view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.webview_loading).getVisibility());

        rule.server = NewsServer.start(port);
        // Tapping the error view asks again, this time against the running server.
        error.performClick();
        await(() -> "https://news.newsapp.example/v1/article/106/story".equals(
                shadowOf(activity.webView).getLastLoadedUrl()));
    }

    @Test
    public void aPictureTappedInThePageOpensTheAlbumAtIt() throws Exception {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "2", fetchNews(104))).setup().get();
        // The bridge is looked up by the name "ok" under which the page's script interface is
        // registered. Its performClick is found by reflection on the bridge's runtime class, and
        // setAccessible lets the call through whatever the class's access level.
        Object bridge = shadowOf(activity.webView).getJavascriptInterface("ok");
        java.lang.reflect.Method performClick = bridge.getClass().getMethod("performClick", String[].class, int.class);
        performClick.setAccessible(true);
        // Two picture URLs are passed with index 1, so the album should open with its pager at
        // item 1.
        performClick.invoke(bridge,
                new String[]{"https://img.example/0.jpg", "https://img.example/1.jpg"}, 1);
        // Robolectric records a started activity but does not launch it, so the album is built
        // from the recorded intent.
        ImageViewActivity album = Robolectric.buildActivity(ImageViewActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) album.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void recommendRowsListOtherNewsOfTheChannelAndOpenByType() throws Exception {
        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "2", fetchNews(113))).setup().get();
        LinearLayout rows = activity.recommendView.recommendContainer;
        await(() -> rows.getChildCount() == 3);
        assertEquals(View.VISIBLE, activity.recommendView.recommendHeader.getVisibility());
        assertEquals("Night markets extend their hours", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Each row is tagged with its News. Row 1 holds item 110, and tapping it opens the image
        // viewer, so where a row leads depends on the item's type.
        assertEquals(110, ((News) rows.getChildAt(1).getTag()).getContentId());
        rows.getChildAt(1).performClick();
        assertEquals(ImageViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collectAndActionsSheet() throws Exception {
        News news = fetchNews(103);
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
                NewsDetailActivity.createIntent(RuntimeEnvironment.getApplication(), "2", news)).setup();
        NewsDetailActivity activity = controller.get();
        // Two taps in a row collect the news item and then uncollect it in NewsProvider.
        activity.findViewById(R.id.iv_collect).performClick();
        assertTrue(NewsProvider.isCollected(activity, 103));
        activity.findViewById(R.id.iv_collect).performClick();
        assertFalse(NewsProvider.isCollected(activity, 103));

        // Font size: "Extra large" is 1.3, a text zoom of 130.
        Dialog sheet = openActions(activity);
        sheet.findViewById(R.id.font_scale).performClick();
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        // This calls performItemClick on the real ListView, which runs the item listener directly.
        // Idling the looper then runs any work that listener posted.
        fonts.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(130, activity.webView.getSettings().getTextZoom());
        // The stored text font is 3, the same index as the chosen row.
        assertEquals(3, NewsApplication.getInstance().prefs.getTextFont());

        // Night mode makes the screen again in the dark theme, the sheet with it.
        sheet.findViewById(R.id.tv_dark_mode).performClick();
        // The theme preference is set at once. Idling the looper then runs the recreation.
        assertTrue(NewsApplication.getInstance().prefs.isDarkTheme());
        shadowOf(Looper.getMainLooper()).idle();
        NewsDetailActivity dark = controller.get();
        // The controller now holds a new instance, which shows the screen was recreated rather
        // than restyled in place.
        assertNotSame(activity, dark);
        assertTrue(dark.recommendView.themeDark);
        // The sheet comes back in the new activity under the same "actions" tag, and its toggle
        // now shows the light-mode text.
        TextView mode = (TextView) ((DialogFragment) dark.getSupportFragmentManager().findFragmentByTag("actions"))
                .getDialog().findViewById(R.id.tv_dark_mode);
        assertEquals(dark.getString(R.string.light_mode), mode.getText().toString());
    }

    private static Dialog openActions(NewsDetailActivity activity) {
        activity.findViewById(R.id.iv_more).performClick();
        // Running pending transactions adds the DialogFragment right away, so its dialog exists
        // when it is looked up by tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("actions")).getDialog();
    }
}

/*
 * Covers the news list pages of the main screen: paging through the feed, dismissing an item,
 * which screen a tap opens for each item type, and pull-to-refresh. openPage builds MainActivity
 * once per test, keeps it in main, turns the pager to a page and waits for that page's list to
 * have news. row scrolls an item into view and returns its view. texts gathers all the text under
 * a view, so tests can check what a row shows. Time moves in 100 ms steps of runFor inside await
 * loops, which lets server replies and layout passes run.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static com.xb.topnews.views.MainActivityTest.channel;
import static com.xb.topnews.views.MainActivityTest.page;
import static com.xb.topnews.views.MainActivityTest.storeChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void advance() {
        NewsServerRule.runFor(Duration.ofMillis(100));
    }

    /**
     * Returns content ids in the current list order, which is the order the assertions compare.
     */
    private static List<Long> ids(NewsListFragment page) {
        List<Long> ids = new ArrayList<>();
        for (News news : page.newses) {
            ids.add(news.getContentId());
        }
        return ids;
    }

    /** The row of a news item, scrolled onto the screen. */
    private static View row(NewsListFragment page, long contentId) {
        // indexOf returns -1 for an id that is not in the list, so callers must pass an id that is
        // present.
        int position = ids(page).indexOf(contentId);
        page.recyclerView.scrollToPosition(position);
        // Advancing after the scroll lets the RecyclerView lay out and bind the target row.
        // Without it, findViewHolderForAdapterPosition returns null for a position that is off
        // screen.
        advance();
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Walks the view tree depth first, keeping children in order. Only TextViews add text, and
     * views that are neither a TextView nor a ViewGroup add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private MainActivity main;

    /** Turns the main screen to a page, which then refreshes itself. */
    private NewsListFragment openPage(int position) throws Exception {
        // The activity is built only once, so all the pages a test opens belong to the same
        // activity.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        // Passing false turns the page without a smooth scroll, so the page is current at once and
        // can start its refresh.
        main.viewPager.setCurrentItem(position, false);
        final NewsListFragment page = page(main, position);
        await(() -> {
            advance();
            return page.newses.size() > 0;
        });
        return page;
    }

    @Test
    public void refreshLoadMoreAndNotInterested() throws Exception {
        storeChannels(SplashActivity.createHomeChannel(app), channel("2", "City"));
        final NewsListFragment home = openPage(0);
        assertTrue(texts(row(home, 118)).contains("Young swimmer breaks a record"));
        // The first page holds six items, newest first, from 118 down to 113.
        assertEquals("[118, 117, 116, 115, 114, 113]", ids(home).subList(0, 6).toString());
        // scrolling to the end asks for the next, older page
        row(home, 113);
        await(() -> {
            advance();
            return home.newses.size() >= 12;
        });
        assertEquals("[112, 111, 110, 109, 108, 107]", ids(home).subList(6, 12).toString());
        // a first refresh has no earlier read time: no read-position row
        assertEquals(-1, home.adapter.readPosition);

        // The dismiss button opens a popup. The first child of that popup's content holds the "Not
        // interested" option.
        row(home, 116).findViewById(R.id.tv_dismiss).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        TextView notInterested = (TextView) ((ViewGroup) popup.getContentView().findViewById(R.id.popup_arrow_content))
                .getChildAt(0);
        assertEquals("Not interested", notInterested.getText().toString());
        notInterested.performClick();
        // The item leaves the list at once and the popup closes. After a step, its title is gone
        // from the screen, no read-position row appears, and the server later receives one request
        // carrying id 116.
        assertFalse(ids(home).contains(116L));
        assertFalse(popup.isShowing());
        advance();
        assertFalse(texts(home.recyclerView).contains("Funny cat of the week"));
        assertEquals(-1, home.adapter.readPosition);
        await(() -> rule.server.received("/v1/nointerest").size() == 1);
        assertEquals(116, rule.server.received("/v1/nointerest").get(0).get("content_id").getAsLong());

        NewsListFragment city = openPage(1);
        // The City page holds only the six items of its own channel.
        assertEquals("[117, 113, 110, 106, 104, 101]", ids(city).toString());
    }

    @Test
    public void tapOpensTheScreenOfTheItemType() throws Exception {
        // With three channels, page 0 is home, page 1 is Video and page 2 is City.
        storeChannels(SplashActivity.createHomeChannel(app), channel("1", "Video"), channel("2", "City"));
        NewsListFragment video = openPage(1);
        // Taps start for result, and the started screen depends on the item: a video opens the
        // player, item 110 opens the image viewer, and item 117 opens the detail screen.
        row(video, 112).findViewById(R.id.content).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), startedFromPage(video));

        NewsListFragment city = openPage(2);
        row(city, 110).findViewById(R.id.content).performClick();
        assertEquals(ImageViewActivity.class.getName(), startedFromPage(city));
        row(city, 117).findViewById(R.id.content).performClick();
        assertEquals(NewsDetailActivity.class.getName(), startedFromPage(city));
        // Item 117 is first in the City list, and opening it marks it as read.
        assertTrue(city.newses.get(0).isRead());

        // a video with no video description, outside the video channel, takes the big picture row
        city.newses.add(0, GsonHolder.gson.fromJson("{\"content_id\": 900, \"item_type\": \"5\", \"title\": \"A clip\"}",
                News.class));
        // The item was added to the list directly, so the adapter must be told before row can bind
        // it at index 0.
        city.adapter.notifyDataSetChanged();
        assertTrue(texts(row(city, 900)).contains("A clip"));
    }

    @Test
    public void aPullRefreshesAndTheHeaderGoesBackEachTime() throws Exception {
        storeChannels(SplashActivity.createHomeChannel(app));
        final NewsListFragment home = openPage(0);
        final PtrFrameLayout frame = (PtrFrameLayout) home.getView().findViewById(R.id.ptr_framelayout);
        // The pull runs twice to show the header returns after a refresh, so a second pull also
        // starts one.
        for (int i = 0; i < 2; i++) {
            // A finger pulls the list down from its top and lets go.
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
            // The moves go from 40 to 400 in 30 px steps, and the test relies on that distance
            // starting a refresh when the finger lets go.
            for (int y = 40; y <= 400; y += 30) {
                frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, y, 0));
            }
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 400, 0));
            assertTrue(frame.isRefreshing());
            await(() -> {
                advance();
                // The wait ends when refreshing has stopped and the list's top is back at 0, which
                // means the header has gone back.
                return !frame.isRefreshing() && home.recyclerView.getTop() == 0;
            });
        }
    }

    private static String startedFromPage(NewsListFragment page) {
        return shadowOf(page.getActivity()).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }
}

/*
 * Robolectric tests of the saved-news screen. Each test stores News through
 * NewsProvider.addToCollection, builds CollectionsActivity, and waits for its adapter's row count
 * before touching any row. The rule's server records the click reports that rows send.
 * HistoryActivityTest also uses the static helpers news, titles and confirm, so a change to them
 * affects both screens' tests.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.provider.NewsProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * Video items are parsed from JSON carrying a video_desc with an id and duration; other types
     * start from an empty object. Each item gets the given id, the title "News <id>" that the
     * assertions match, and one image URL.
     */
    static News news(long id, News.ItemType type) {
        News news = GsonHolder.gson.fromJson(type == News.ItemType.VIDEO
                ? "{\"video_desc\": {\"id\": \"v1\", \"duration\": 98}}" : "{}", News.class);
        news.setContentId(id);
        news.setItemType(type);
        news.setTitle("News " + id);
        news.setImgList(new String[]{"https://img.example/" + id + ".jpg"});
        return news;
    }

    static List<String> titles(RecyclerView list) {
        // Idling the main looper first lets posted adapter updates and layout run before the
        // children are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so the result covers the laid-out rows. A child without
        // tv_title is skipped rather than failing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Presses the positive button of the latest dialog, which must be an AlertDialog shown by the
     * preceding click. It then idles the looper so the button's work runs.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CollectionsActivity start(final int rows, News... collected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The short sleep after each insert gives every collect its own timestamp, which keeps the
        // asserted newest-first order fixed.
        for (News news : collected) {
            NewsProvider.addToCollection(app, news);
            Thread.sleep(5); // collect_utc is the wall clock, in ms
        }
        final CollectionsActivity activity = Robolectric.buildActivity(CollectionsActivity.class).setup().get();
        // rows is the count after duplicates collapse: four collects of ids 1, 2, 3, 1 give 3.
        await(() -> activity.adapter != null && activity.adapter.getItemCount() == rows);
        return activity;
    }

    @Test
    public void listsNewestFirstAndOpensTheScreenForTheType() throws Exception {
        // Collecting news 1 again moves it to the top instead of listing it twice.
        CollectionsActivity activity = start(3, news(1, News.ItemType.SMALL_IMG), news(2, News.ItemType.VIDEO),
                news(3, News.ItemType.BIG_ALBUM), news(1, News.ItemType.SMALL_IMG));
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Collected in the order 1, 2, 3, 1, so id 1 is newest, then 3, then 2.
        assertEquals("[News 1, News 3, News 2]", titles(list).toString());
        assertEquals("Saved", activity.getTitle().toString());

        // Indexed by row: row 0 is news 1 (SMALL_IMG), row 1 is news 3 (BIG_ALBUM) and row 2 is
        // news 2 (VIDEO), so each item type opens its own screen.
        String[] screens = {"NewsDetailActivity", "ImageViewActivity", "VideoPlayerActivity"};
        for (int i = 0; i < 3; i++) {
            list.getChildAt(i).performClick();
            assertEquals("com.xb.topnews.views." + screens[i],
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // All three clicks send a report, and the first must name COLLECTION as its source.
        await(() -> rule.server.received("/v1/report/click").size() == 3);
        assertEquals("COLLECTION", rule.server.received("/v1/report/click").get(0).get("source").getAsString());
    }

    @Test
    public void selectedNewsAreDeletedAndClearEmptiesTheList() throws Exception {
        News threePictures = news(2, News.ItemType.SMALL_IMG);
        threePictures.setImgList(new String[]{"https://img.example/a.jpg", "https://img.example/b.jpg",
                "https://img.example/c.jpg"});
        News noPicture = news(3, News.ItemType.BIG_IMG);
        noPicture.setImgList(new String[0]);
        final CollectionsActivity activity = start(3, news(1, News.ItemType.SMALL_IMG), threePictures, noPicture);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Newest first gives rows 3, 2, 1, so row 1 is the three-picture item and has the
        // third-picture view.
        assertNotNull(list.getChildAt(1).findViewById(R.id.sdv_s_pics2));
        // a big picture news with no picture takes the plain row
        assertEquals(0, activity.adapter.getItemViewType(0));
        TextView delete = (TextView) activity.findViewById(R.id.tv_delete);
        View bottom = activity.findViewById(R.id.bottom_views);
        assertEquals(View.GONE, bottom.getVisibility());

        // Edit mode shows the bottom bar, with delete disabled until a row is selected.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertFalse(delete.isEnabled());
        // In edit mode, clicks select rows instead of opening them. Rows 0 and 2 are news 3 and
        // news 1, so the button counts two.
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        assertEquals("Delete (2)", delete.getText().toString());
        delete.performClick();
        confirm();
        await(() -> activity.adapter.getItemCount() == 1);
        assertEquals("[News 2]", titles(list).toString());
        assertFalse(NewsProvider.isCollected(activity, 3));
        assertTrue(NewsProvider.isCollected(activity, 2));

        activity.findViewById(R.id.tv_clear_all).performClick();
        confirm();
        await(() -> activity.adapter.getItemCount() == 0);
        // The empty view is the second child of the list's parent. It shows once no rows remain,
        // and the bottom bar hides again.
        View empty = ((ViewGroup) list.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, bottom.getVisibility());
        assertFalse(NewsProvider.isCollected(activity, 2));
    }
}

/*
 * Tests the reading-history screen against rows written straight into the history table of
 * NewsProvider's database. Read times set both the order and the day headers, and the headers are
 * read from the headers decoration's cache. Edit-mode selection, deletion and clear-all are then
 * checked against the list, the headers and the table.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static com.xb.topnews.views.CollectionsActivityTest.confirm;
import static com.xb.topnews.views.CollectionsActivityTest.news;
import static com.xb.topnews.views.CollectionsActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.provider.NewsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * One day in milliseconds, the unit read_utc is compared in.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The activity reads this same database, so row counts taken here reflect its deletions.
     */
    private final SQLiteDatabase db = new NewsProvider.DatabaseHelper(RuntimeEnvironment.getApplication())
            .getWritableDatabase();

    /** A history row as ItemClickListener writes it. */
    private void read(News news, long readUtc) {
        ContentValues values = new ContentValues();
        values.put("content_id", news.getContentId());
        // The item type is stored as its enum ordinal and the image list is joined into one
        // string. The whole News is also kept as JSON in the news column.
        values.put("item_type", news.getItemType().ordinal());
        values.put("title", news.getTitle());
        values.put("summary", news.getSummary());
        values.put("img_list", ArrayUtils.join(news.getImgList()));
        values.put("link", news.getLink());
        values.put("pub_source", news.getPubSource());
        values.put("pub_utc", news.getPubUtc());
        values.put("read_utc", readUtc);
        values.put("news", GsonHolder.gson.toJson(news));
        db.insert("history", "_id", values);
    }

    private List<String> headers(HistoryActivity activity) {
        List<String> headers = new ArrayList<>();
        // The texts are sorted so the comparison does not depend on the cache's iteration order.
        for (RecyclerView.ViewHolder holder : activity.headersDecoration.headerCache.values()) {
            headers.add(((TextView) holder.itemView).getText().toString());
        }
        Collections.sort(headers);
        return headers;
    }

    @Test
    public void groupsByDayOpensSelectsDeletesAndClears() throws Exception {
        // News 2 is read now, news 3 one second earlier and news 1 a day earlier. The list is
        // therefore 2, 3, 1, and today's header counts two.
        long now = System.currentTimeMillis();
        read(news(1, News.ItemType.SMALL_IMG), now - DAY);
        read(news(2, News.ItemType.SMALL_IMG), now);
        read(news(3, News.ItemType.SMALL_IMG), now - 1000);
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
        await(() -> activity.newsList.size() == 3);
        assertEquals("[News 2, News 3, News 1]", titles(list).toString());
        assertEquals("History", activity.getTitle().toString());
        assertEquals("[Today (2), Yesterday (1)]", headers(activity).toString());
        // A finger's tap on today's header, above the first row. RecyclerView 25 hands its touch
        // listener the events after the one on which the listener takes the gesture.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // y is half of the first row's top, a point inside today's header above the first row.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, list.getChildAt(0).getTop() / 2, 0));
        }
        assertEquals("Today (2) clicked", ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).performClick();
        assertEquals(NewsDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.action_edit);
        // Rows 1 and 2 are news 3 and news 1, so deleting them leaves news 2 alone in the list and
        // the table, and today's header drops to one.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        activity.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals("[News 2]", titles(list).toString());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "history"));
        assertEquals("[Today (1)]", headers(activity).toString());

        // After confirmation, clear-all empties both the table and the activity's list.
        activity.findViewById(R.id.tv_clear_all).performClick();
        confirm();
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "history"));
        assertEquals(0, activity.newsList.size());
    }
}

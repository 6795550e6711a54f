/*
 * Handles clicks inside news rows. A click on the read-position view scrolls the list to the top
 * and refreshes it. The dismiss control opens a popup, and a tap on that popup is handled by
 * NotInterestClickListener. A tap on a row's content or big picture reports the click, records the
 * item in the local history table and opens a viewer chosen by item type. Both item paths take the
 * content id from the view's R.id.news_id tag and search the fragment's list for it, starting at
 * the data index of the first visible row. Viewers are started with request code 100, which
 * NewsListFragment.onActivityResult matches to update comment counts.
 */
package com.xb.topnews.views;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xb.tin.R;
import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.detail.ArrowPopupWindow;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.provider.NewsContract;
import com.xb.topnews.provider.NewsProvider;

final class ItemClickListener implements View.OnClickListener {
    /**
     * Gives access to the list, adapter and layout manager that the lookups below read.
     */
    final NewsListFragment fragment;

    ItemClickListener(NewsListFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.read_position:
                fragment.scrollToTopAndRefresh();
                break;
            case R.id.tv_dismiss:
                long foundIndex = -1;
                // The tag must hold a Long, because a missing tag unboxes null and throws.
                long contentId = (Long) v.getTag(R.id.news_id);
                int firstVisibleItemPosition = fragment.layoutManager.findFirstVisibleItemPosition();
                // toDataIndex maps an adapter position to a list index. A negative result, as for
                // a non-data row, is clamped to 0, so the search still runs from the visible part
                // of the list onward.
                int index = fragment.adapter.toDataIndex(firstVisibleItemPosition);
                if (index < 0) {
                    index = 0;
                }
                // Find the news index in adapter
                for (int i = index; i < fragment.newses.size(); i++) {
                    News news = fragment.newses.get(i);
                    if (news.getContentId() == contentId) {
                        foundIndex = i;
                        break;
                    }
                }
                // If the id is not found at or after the first visible row, there is nothing to
                // dismiss and no popup opens.
                if (foundIndex < 0) {
                    break;
                }
                // The index is fixed here, and NotInterestClickListener removes that list slot
                // when the popup text is tapped.
                final int idx = (int) foundIndex;
                final ArrowPopupWindow popupWindow = new ArrowPopupWindow(v);
                TextView textView = new TextView(fragment.getContext());
                // The padding is 18dp sideways and 5dp up and down, converted to pixels and
                // truncated. At density 2.0 that gives 36 px and 10 px.
                final int paddingHor = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                        fragment.getResources().getDisplayMetrics());
                final int paddingVer = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                        fragment.getResources().getDisplayMetrics());
                textView.setPadding(paddingHor, paddingVer, paddingHor, paddingVer);
                textView.setText(R.string.news_not_interest);
                textView.setTextSize(14);
                textView.setTextColor(Color.WHITE);
                textView.setGravity(Gravity.CENTER);
                // The popup's container is emptied first so that only this one text view shows.
                popupWindow.contentContainer.removeAllViews();
                popupWindow.contentContainer.addView(textView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                popupWindow.show();
                textView.setOnClickListener(new NotInterestClickListener(this, idx, popupWindow));
                break;
            case R.id.content:
            case R.id.sdv_b_pic:
                // This is the same lookup as in the dismiss case. A content id that is not found
                // from the first visible row on ends the click with nothing reported.
                long newsId = (Long) v.getTag(R.id.news_id);
                int firstVisiblePosition = fragment.layoutManager.findFirstVisibleItemPosition();
                int startPosition = fragment.adapter.toDataIndex(firstVisiblePosition);
                if (startPosition < 0) {
                    startPosition = 0;
                }
                News news = null;
                for (int i = startPosition; i < fragment.newses.size(); i++) {
                    News n = fragment.newses.get(i);
                    if (n.getContentId() == newsId) {
                        news = n;
                        break;
                    }
                }
                if (news == null) {
                    return;
                }
                // The click is reported before the item-type check, so an item with no type is
                // counted but opens nothing.
                ActionReporter.reportClick(fragment.channel.getCid(), news.getContentId(), news.getAlg(), ActionReporter.ClickSource.LIST);
                if (news.getItemType() != null) {
                    // The history is written and the item is marked read before the viewer opens,
                    // and notifyDataSetChanged then redraws the row in its read state.
                    saveToHistory(news, fragment.getContext());
                    news.setRead(true);
                    fragment.adapter.notifyDataSetChanged();
                    // Album and funny-image items open the image viewer and videos open the
                    // player. Every other type opens the detail page, which also gets the channel
                    // id.
                    switch (news.getItemType()) {
                        case SMALL_ALBUM:
                        case BIG_ALBUM:
                        case FUNNY_IMG:
                            fragment.startActivityForResult(ImageViewActivity.createNewsIntent(fragment.getContext(), news),
                                    100);
                            break;
                        case VIDEO:
                            fragment.startActivityForResult(VideoPlayerActivity.createIntent(fragment.getContext(), news),
                                    100);
                            break;
                        default:
                            fragment.startActivityForResult(NewsDetailActivity.createIntent(fragment.getContext(),
                                    fragment.channel.getCid(), news), 100);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Writes one history row per content id on the calling thread. An existing row is updated in
     * place. Otherwise a new row is inserted and observers of that row's history URI are notified,
     * which is the only path that sends a change notification. The item type must not be null, as
     * both callers check.
     */
    private void saveToHistory(News news, Context context) {
        NewsProvider.DatabaseHelper dbHelper = new NewsProvider.DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content_id", news.getContentId());
        // The type is stored by its enum ordinal, so reordering the enum's constants changes the
        // meaning of rows already stored.
        values.put("item_type", news.getItemType().ordinal());
        values.put("title", news.getTitle());
        values.put("summary", news.getSummary());
        values.put("img_list", ArrayUtils.join(news.getImgList()));
        values.put("link", news.getLink());
        values.put("pub_source", news.getPubSource());
        values.put("pub_utc", news.getPubUtc());
        // read_utc is stamped on every open, so an item read again gets its latest read time.
        values.put("read_utc", System.currentTimeMillis());
        values.put("news", GsonHolder.gson.toJson(news));

        Cursor cursor = null;
        try {
            cursor = db.query("history", null, "content_id=?",
                    new String[]{String.valueOf(news.getContentId())}, null, null, null);
            // The cursor only decides between update and insert: a count above zero means the item
            // already has a row.
            if (cursor != null && cursor.getCount() > 0) {
                db.update("history", values, "content_id=?",
                        new String[]{String.valueOf(news.getContentId())});
            } else {
                long rowId = db.insert("history", "_id", values);
                // insert returns -1 on failure, and in that case no notification is sent.
                if (rowId > 0) {
                    Uri uri = ContentUris.withAppendedId(NewsContract.HistoryContract.CONTENT_URI, rowId);
                    context.getContentResolver().notifyChange(uri, null);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        dbHelper.close();
    }
}

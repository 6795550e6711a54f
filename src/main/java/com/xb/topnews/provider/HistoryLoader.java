/*
 * Reads the reading history through the provider's history URI, keeping rows whose read_utc lies
 * in a closed range, newest first, and rebuilds each News from the JSON in its news column.
 */
package com.xb.topnews.provider;

import android.content.Context;
import android.database.Cursor;

import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;

import java.util.ArrayList;
import java.util.List;

public final class HistoryLoader {
    /**
     * The news read between startMs and endMs (both included), last read first. Never null.
     */
    public static List<News> loadHistory(Context context, long startMs, long endMs) {
        List<News> list = new ArrayList<>();
        // Only the news column is requested, so getString(0) below reads that JSON; the two bounds
        // are passed as text selection arguments.
        Cursor cursor = context.getContentResolver().query(NewsContract.HistoryContract.CONTENT_URI,
                new String[]{"news"}, "read_utc>=? AND read_utc<=?",
                new String[]{String.valueOf(startMs), String.valueOf(endMs)}, "read_utc DESC");
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            News news = GsonHolder.gson.fromJson(cursor.getString(0), News.class);
            // Rows whose JSON yields null are skipped instead of being added.
            if (news != null) {
                list.add(news);
            }
        }
        cursor.close();
        return list;
    }
}

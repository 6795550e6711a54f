/*
 * Halves the saved read-progress records once their counter reaches 200. It gathers every key
 * starting with "time" from the article_read_position.conf preferences and sorts the timestamps
 * ascending. For the oldest ones it removes the position_, y_ and time_ keys of each content id.
 * It then lowers the counter, and one apply writes every change.
 */
package com.xb.topnews;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.LongSparseArray;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 精简阅读进度记录
 */
public final class ReadPositionTrimmer {
    public static void resizeStores(Context context) {
        SharedPreferences sp = context.getSharedPreferences("article_read_position.conf", Context.MODE_PRIVATE);
        int total = sp.getInt("total", 0);
        // Below 200 nothing is touched; a total of 200 gives delete 100, and 301 gives 150 by
        // integer division.
        if (total >= 200) {
            int delete = total / 2;
            Map<String, ?> all = sp.getAll();
            new StringBuilder()
                    .append("resizeStores begin, total: ")
                    .append(total)
                    .append(" delete: ")
                    .append(delete);
            long s = System.currentTimeMillis();

            LongSparseArray<String> timeContentIdMap = new LongSparseArray<>();
            List<Long> times = new LinkedList<>();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("time")) {
                    // The content id is everything after the first underscore, so "time_abc_1"
                    // gives "abc_1".
                    String contentId = key.substring(key.indexOf("_") + 1, key.length());
                    // Each time entry must hold a long, or this cast throws ClassCastException.
                    long time = (long) entry.getValue();
                    new StringBuilder()
                            .append("contentId:")
                            .append(contentId)
                            .append(" time:")
                            .append(time);
                    times.add(time);
                    // Keyed by timestamp, so two ids sharing a time keep only the last one read
                    // here, while times lists that time twice.
                    timeContentIdMap.put(time, contentId);
                }
            }
            Collections.sort(times, new Comparator<Long>() {
                @Override
                public int compare(Long lhs, Long rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            times.toString();

            int count = 0;
            SharedPreferences.Editor editor = sp.edit();
            // Walks from the oldest time, stopping once count passes delete or reaches the list
            // size, so the newest entry always stays.
            for (Long time : times) {
                count++;
                if (count > delete) {
                    break;
                } else if (count >= times.size()) {
                    break;
                }
                String contentId = timeContentIdMap.get(time);
                editor.remove("position_" + contentId)
                        .remove("y_" + contentId)
                        .remove("time_" + contentId);
            }
            // The counter falls by delete whatever number of keys were removed, and Math.max keeps
            // it at zero or above.
            total = Math.max(total - delete, 0);
            editor.putInt("total", total);
            editor.apply();

            s = System.currentTimeMillis() - s;
            new StringBuilder()
                    .append("resizeStores end, total: ")
                    .append(total)
                    .append(" used: ")
                    .append(s)
                    .append("ms");
        }
    }
}

/*
 * Keeps an in-memory map from content id to a two-element array of position then offset, so
 * entries last only while the process runs.
 */
package com.xb.topnews;

import java.util.HashMap;
import java.util.Map;

/**
 * 文章阅读位置缓存
 */
public final class ArticlePositionCache {
    private static Map<String, int[]> positions = new HashMap<>();

    public static void put(String contentId, int pos, int offset) {
        positions.put(contentId, new int[]{pos, offset});
    }

    public static int[] get(String contentId) {
        return positions.containsKey(contentId) ? positions.get(contentId) : null;
    }
}

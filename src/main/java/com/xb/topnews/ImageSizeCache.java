package com.xb.topnews;

import java.util.HashMap;
import java.util.Map;

/**
 * 图片尺寸缓存
 */
public final class ImageSizeCache {
    /**
     * Held only in memory for the life of the process. The key is the image url and the value is
     * {width, height}.
     */
    private static Map<String, int[]> sizes = new HashMap<>();

    public static void put(String url, int width, int height) {
        sizes.put(url, new int[]{width, height});
    }

    public static int[] get(String url) {
        // Returns null for urls never put.
        return sizes.containsKey(url) ? sizes.get(url) : null;
    }
}

/*
 * Classifies a URL by the extension of its path.
 */
package com.xb.topnews.cache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

public final class FileTypeUtils {

    /**
     * 获取文件后缀名
     * @param url 文件URL
     * @return 文件后缀名
     */
    public static String getExtension(String url) {

        try {
            URL obj = new URL(url);
            url = obj.getPath();
        } catch (MalformedURLException ignored) {}


        return url.lastIndexOf(".") == -1
                ? ""
                : url.substring(url.lastIndexOf(".")).toLowerCase();
    }

    public static boolean isVideo(String url) {
        String ext = getExtension(url);
        return VIDEO_PATTERN.matcher(ext).matches();
    }

    private static final Pattern IMAGE_PATTERN;
    private static final Pattern VIDEO_PATTERN;
    static {
        // (?i) makes the alternatives case-insensitive; the patterns require the leading dot, so
        // an empty extension never matches.
        IMAGE_PATTERN = Pattern.compile("^\\.(?i)(jpg|jpeg|bmp|png)$");
        VIDEO_PATTERN = Pattern.compile("^\\.(?i)(mp4|3gp|flv|f4v)$");
    }
}

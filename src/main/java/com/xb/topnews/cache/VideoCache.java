/*
 * Keeps cached video files in one directory under the app cache and bounds its total size by
 * deleting the least recently modified files. The private constructor, run once through
 * getInstance, sets the shared static path and creates the directory, and getPath, clear and
 * trimCache all read that path. touch refreshes a file's modification time, so trimCache's
 * oldest-first eviction removes it later.
 */
package com.xb.topnews.cache;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class VideoCache {

    private static final String TAG = VideoCache.class.getSimpleName();
    /**
     * Size limit in bytes: 20 * 1024 * 1024 = 20,971,520.
     */
    private static long maxCacheSize = 20 * 1024 * 1024;
    private static VideoCache instance = null;
    public static String path;

    private VideoCache(Context context) {
        // Uses the external cache directory only when getCacheDir() returns null.
        if (context.getCacheDir() != null) {
            path = context.getCacheDir() + File.separator + "video";
        } else {
            path = context.getExternalCacheDir() + File.separator + "video";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            // mkdir creates only the last "video" segment, so the parent cache directory must
            // already exist.
            dir.mkdir();
        }
    }

    public static synchronized VideoCache getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCache(context);
        }
        return instance;
    }

    public static String getPath() {
        return path;
    }

    public static String hashKey(String originUrl) {
        // Names a cache entry by the hex of the URL's String.hashCode plus its extension, so a
        // hashCode of -1 gives "ffffffff" followed by the extension; URLs with equal hash and
        // extension share one name.
        return Integer.toHexString(originUrl.hashCode()) + FileTypeUtils.getExtension(originUrl);
    }

    public static void clear() {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public final synchronized void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
    }

    public final synchronized void trimCache() {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            // Sums the lengths of the directory's direct entries only.
            int dirSize = 0;
            for (int i = 0; i < files.length; i++) {
                dirSize += files[i].length();
            }
            new StringBuilder("dirSize: ").append(CommonUtils.formatSize(dirSize));
            if (dirSize > maxCacheSize) {
                new StringBuilder("dirSize large then ").append(CommonUtils.formatSize(maxCacheSize)).append(", free cache");
                // Sorts ascending by modification time, so the oldest files come first.
                Arrays.sort(files, new LastModifiedComparator());
                // delete the oldest 40% of the files
                int count = 1 + (int) (files.length * 0.4);
                // With 10 files, count = 1 + (int) 4.0 = 5 files are deleted; with 1 file, count =
                // 1 + 0 = 1.
                for (int i = 0; i < count; i += 1) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Orders files by lastModified ascending, returning 0 for equal times.
     */
    private static final class LastModifiedComparator implements Comparator<File> {
        @Override
        public final int compare(File file1, File file2) {
            return (file1.lastModified() > file2.lastModified() ? 1
                    : (file1.lastModified() == file2.lastModified() ? 0 : -1));
        }
    }

}

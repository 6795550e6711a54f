/*
 * Builds the content URIs of NewsProvider's two tables, collection and history, from one authority
 * that the provider's UriMatcher also registers.
 */
package com.xb.topnews.provider;

import android.net.Uri;

/**
 * Content URIs of NewsProvider (authority "com.xb.tin.provider").
 */
public final class NewsContract {
    static final String AUTHORITY = "com.xb.tin.provider";

    public static final class CollectionContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/collection");
    }

    public static final class HistoryContract {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/history");
    }
}

/*
 * Stores collected news and the reading history in two SQLite tables and serves them as a
 * ContentProvider; the static helpers turn a News into a row and go through the ContentResolver.
 * table() maps each URI to its table through MATCHER. Every write notifies observers of its URI,
 * and query registers its cursors for those notifications, so open lists reload after a change.
 * The helper is created in onCreate; SQLiteOpenHelper opens the database only when a method first
 * asks for it.
 */
package com.xb.topnews.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.xb.topnews.cache.ArrayUtils;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.GsonHolder;

/**
 * Local store of collected news and of the reading history. Each row keeps the news as JSON in
 * the "news" column; img_list is joined with ",", item_type is the enum ordinal.
 */
public class NewsProvider extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // table() switches on these codes; a URI with an extra segment, such as the one insert
        // returns, matches neither.
        MATCHER.addURI(NewsContract.AUTHORITY, "collection", 1);
        MATCHER.addURI(NewsContract.AUTHORITY, "history", 2);
    }

    private DatabaseHelper helper;

    /**
     * Both tables keep the whole news JSON beside the list columns. Only collection makes
     * content_id UNIQUE, which is what lets insert replace a collected news; history takes one new
     * row per read, duplicates included.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, "news.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id INTEGER UNIQUE,"
                    + " item_type INTEGER, title TEXT, summary TEXT, img_list TEXT, link TEXT, pub_source TEXT,"
                    + " pub_utc INTEGER, collect_utc INTEGER, news TEXT)");
            db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id INTEGER,"
                    + " item_type INTEGER, title TEXT, summary TEXT, img_list TEXT, link TEXT, pub_source TEXT,"
                    + " pub_utc INTEGER, read_utc INTEGER, news TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * An unknown URI throws IllegalArgumentException before any database work, in every provider
     * method.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case 1:
                return "collection";
            case 2:
                return "history";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort come straight from the caller, with no grouping.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // Ties the cursor to the notifyChange calls that insert, delete and update send for this
        // URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A news collected again replaces its row, so it moves to the top.
        long rowId = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(rowId));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Fills the list columns and the full JSON that getCollectedNews and HistoryLoader read back;
     * collect_utc is the time of this call. Because content_id is unique, collecting the same news
     * again replaces its row, with a new _id and collect_utc.
     */
    public static void addToCollection(Context context, News news) {
        ContentValues values = new ContentValues();
        values.put("content_id", news.getContentId());
        // The stored number is the enum position, so it depends on the declaration order of the
        // item types; getItemType() must not be null.
        values.put("item_type", news.getItemType().ordinal());
        values.put("title", news.getTitle());
        values.put("summary", news.getSummary());
        values.put("img_list", ArrayUtils.join(news.getImgList()));
        values.put("link", news.getLink());
        values.put("pub_source", news.getPubSource());
        values.put("pub_utc", news.getPubUtc());
        values.put("collect_utc", System.currentTimeMillis());
        values.put("news", GsonHolder.gson.toJson(news));
        context.getContentResolver().insert(NewsContract.CollectionContract.CONTENT_URI, values);
    }

    /**
     * Deletes by content_id; an id that isn't collected deletes nothing.
     */
    public static void removeFromCollection(Context context, long contentId) {
        context.getContentResolver().delete(NewsContract.CollectionContract.CONTENT_URI, "content_id=?",
                new String[]{String.valueOf(contentId)});
    }

    public static void clearCollection(Context context) {
        // A null selection deletes every row of the collection table.
        context.getContentResolver().delete(NewsContract.CollectionContract.CONTENT_URI, null, null);
    }

    public static boolean isCollected(Context context, long contentId) {
        // True only when a row with this content_id exists and its JSON parses to a non-null News.
        return getCollectedNews(context, contentId) != null;
    }

    /**
     * The collected news with this content id, or null.
     */
    public static News getCollectedNews(Context context, long contentId) {
        Cursor cursor = context.getContentResolver().query(NewsContract.CollectionContract.CONTENT_URI,
                new String[]{"news"}, "content_id=?", new String[]{String.valueOf(contentId)}, null);
        try {
            // Only the first row is read; the result is null when the cursor is null or empty, and
            // the cursor is closed either way.
            return cursor != null && cursor.moveToFirst() ? GsonHolder.gson.fromJson(cursor.getString(0), News.class) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}

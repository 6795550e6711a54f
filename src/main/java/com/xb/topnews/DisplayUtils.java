/*
 * Display and navigation helpers the screens share: a text scale from the saved font choice, URL
 * forms for comparison and for building queries, and routing a news item or push message to the
 * screen that shows it. openNoticMsg builds on createNewsIntent, and uses NewsApi when it must
 * load the news first.
 */
package com.xb.topnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.bean.NoticMsg;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.views.ImageViewActivity;
import com.xb.topnews.views.NewsDetailActivity;
import com.xb.topnews.views.VideoPlayerActivity;
import com.xb.topnews.views.WebViewActivity;

public final class DisplayUtils {
    /**
     * The text sizes of R.array.text_fonts, by index: small, normal, large, extra large.
     */
    private static final float[] FONT_SCALES = {0.85f, 1.0f, 1.15f, 1.3f};

    public static float getFontScale(Context context) {
        int font = AppPreferences.getInstance(context).getTextFont();
        // The saved value is an index into FONT_SCALES. For example, 2 gives 1.15. Any index
        // outside the table, such as -1 or 4, falls back to 1.0 instead of throwing.
        return font >= 0 && font < FONT_SCALES.length ? FONT_SCALES[font] : 1.0f;
    }

    /**
     * The url without its fragment and trailing slash, so that two forms of one page compare
     * equal. Null gives "".
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return "";
        }
        int hash = url.indexOf('#');
        String normalized = hash >= 0 ? url.substring(0, hash) : url;
        return normalized.endsWith("/") ? normalized.substring(0, normalized.length() - 1) : normalized;
    }

    public static String appendParam(String url, String key, String value) {
        // appendQueryParameter encodes both key and value and keeps the parameters already
        // present. A repeated key is therefore added a second time, not replaced. A null value
        // still adds the key, with an empty value.
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value != null ? value : "").build().toString();
    }

    /**
     * The screen of a news by its type, as the feed opens it: the album, the video player or the
     * article.
     */
    public static Intent createNewsIntent(Context context, String cid, News news) {
        // Every type not listed, including SMALL_IMG and BIG_IMG, opens the article screen with
        // the given channel id.
        switch (news.getItemType()) {
            case SMALL_ALBUM:
            case BIG_ALBUM:
            case FUNNY_IMG:
                return ImageViewActivity.createNewsIntent(context, news);
            case VIDEO:
                return VideoPlayerActivity.createIntent(context, news);
            default:
                return NewsDetailActivity.createIntent(context, cid, news);
        }
    }

    /**
     * Opens what a push message points at: its news, or else its link. The detail screen loads an
     * article by id; the player and the album need the news, which is loaded first.
     */
    public static void openNoticMsg(final Activity activity, final NoticMsg msg) {
        final NoticMsg.NoticNews noticNews = msg.getNoticNews();
        News.ItemType type = noticNews != null ? noticNews.getItemType() : null;
        // With no item type, or an image type, the message goes straight to the detail screen by
        // content id. Any other type is fetched first so that createNewsIntent can pick the player
        // or the album.
        if (type != null && type != News.ItemType.SMALL_IMG && type != News.ItemType.BIG_IMG) {
            NewsApi.getNewsDetail(noticNews.getContentId(), new ConfigCallback<News>() {
                @Override
                public void onSuccess(News news) {
                    // Runs on the main thread, since ApiClient posts callbacks there. The cid is
                    // empty because the message names no channel.
                    activity.startActivity(createNewsIntent(activity, "", news));
                }

                @Override
                public void onFailure(int code, String message) {
                    // The article screen shows its error view.
                    activity.startActivity(NewsDetailActivity.createIntent(activity,
                            noticNews.getContentId(), "", msg.getLink()));
                }
            });
        } else if (noticNews != null) {
            activity.startActivity(NewsDetailActivity.createIntent(activity,
                    noticNews.getContentId(), "", msg.getLink()));
        } else if (!TextUtils.isEmpty(msg.getLink())) {
            activity.startActivity(WebViewActivity.createIntent(activity, msg.getLink()));
        }
    }
}

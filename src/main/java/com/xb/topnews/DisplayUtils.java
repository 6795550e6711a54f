package com.xb.topnews;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.NoticMsg;
import com.xb.topnews.views.NewsDetailActivity;
import com.xb.topnews.views.WebViewActivity;

public final class DisplayUtils {
    /**
     * The text sizes of R.array.text_fonts, by index: small, normal, large, extra large.
     */
    private static final float[] FONT_SCALES = {0.85f, 1.0f, 1.15f, 1.3f};

    public static float getFontScale(Context context) {
        int font = AppPreferences.getInstance(context).getTextFont();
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
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value != null ? value : "").build().toString();
    }

    /**
     * Opens what a push message points at: its news (the detail screen loads it by id), or else
     * its link.
     */
    public static void openNoticMsg(Activity activity, NoticMsg msg) {
        if (msg.getNoticNews() != null) {
            activity.startActivity(NewsDetailActivity.createIntent(activity,
                    msg.getNoticNews().getContentId(), "", msg.getLink()));
        } else if (!TextUtils.isEmpty(msg.getLink())) {
            activity.startActivity(WebViewActivity.createIntent(activity, msg.getLink()));
        }
    }
}

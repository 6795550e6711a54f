package com.xb.topnews.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.xb.topnews.views.CollectionsActivity;
import com.xb.topnews.views.HistoryActivity;
import com.xb.topnews.views.MainActivity;
import com.xb.topnews.views.NewsDetailActivity;
import com.xb.topnews.views.comment.CommentDetailActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * use pattern.matcher(url).find() , not pattern.matcher(url).matches()
 * <p/>
 */
public enum DeepLinkRouter {
    ARTICLE(Pattern.compile("^https?://news\\.vnay\\.vn/v1/article/(\\d+)/\\S+$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    long id = 0;
                    try {
                        id = Long.parseLong(params[1]);
                    } catch (NumberFormatException e) {
                    }
                    return NewsDetailActivity.createIntent(context, id, "", params[0]);
                }
            }
    ),

    /**
     * Matches any host and any numeric version; only the id is forwarded, and the URL argument is
     * empty.
     */
    SHARE_ARTICLE(Pattern.compile("^https?://\\S+?/v\\d+/share_article/(\\d+)/\\S+$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    long id = 0;
                    try {
                        id = Long.parseLong(params[1]);
                    } catch (NumberFormatException e) {
                    }
                    return NewsDetailActivity.createIntent(context, id, "", "");
                }
            }
    ),

    /**
     * The pattern has no groups, so params holds just the whole URL. A missing content_id makes
     * Long.parseLong(null) throw NumberFormatException, leaving id 0, and any other failure
     * returns null so createMapIntent tries the next constant.
     */
    DP_ARTICLE(Pattern.compile("^vntopnews://article/\\S+$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    Intent intent = null;
                    try {
                        Uri uri = Uri.parse(params[0]);
                        String url = uri.getQueryParameter("url");
                        long id = 0;
                        try {
                            String contentId = uri.getQueryParameter("content_id");
                            id = Long.parseLong(contentId);
                        } catch (NumberFormatException e) {
                        }
                        intent = NewsDetailActivity.createIntent(context,id,"", url);
                    } catch (Exception e) {
                    }
                    return intent;
                }
            }
    ),


    /**
     * Both ids are parsed in one try: if content_id fails, comment stays 0 even when comment_id is
     * valid; if only comment_id fails, the parsed content id is kept.
     */
    DP_COMMENT(Pattern.compile("^vntopnews://comment/\\S+$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    Intent intent = null;
                    try {
                        Uri uri = Uri.parse(params[0]);
                        String commentId = uri.getQueryParameter("comment_id");
                        long id = 0;
                        long comment = 0;
                        try {
                            String contentId = uri.getQueryParameter("content_id");
                            id = Long.parseLong(contentId);
                            comment = Long.parseLong(commentId);
                        } catch (NumberFormatException e) {
                        }
                        intent = CommentDetailActivity.createIntent(context
                                , id, comment);

                    } catch (Exception e) {

                    }
                    return intent;
                }
            }
    ),
    /**
     * The trailing slash is optional, but nothing may follow it, so a query string prevents a
     * match.
     */
    DP_COLLECTION(Pattern.compile("^vntopnews://collection/?$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    return new Intent(context, CollectionsActivity.class);
                }
            }
    ),
    DP_HISTORY(Pattern.compile("^vntopnews://history/?$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    return new Intent(context, HistoryActivity.class);
                }
            }
    ),
    /**
     * Opens MainActivity with an action asking it to show settings.
     */
    DP_SETTINGS(Pattern.compile("^vntopnews://settings/?$"),
            new IntentBuilder() {
                @Override
                public Intent buildIntent(Context context, String[] params) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setAction("com.xb.topnews.action.show_settings");
                    return intent;
                }
            }
    );


    private final Pattern pattern;
    private final IntentBuilder intentBuilder;

    DeepLinkRouter(Pattern p, IntentBuilder intentBuilder) {
        pattern = p;
        this.intentBuilder = intentBuilder;
    }

    /**
     * Declaration order decides precedence, and a builder returning null lets later constants
     * still match.
     */
    public static Intent createMapIntent(Context context, String url) {
        DeepLinkRouter[] values = DeepLinkRouter.values();
        for (DeepLinkRouter v : values) {
            String[] params = v.getParams(url);
            if (params != null) {
                Intent intent = v.intentBuilder.buildIntent(context, params);
                if (intent != null) {
                    return intent;
                }
            }
        }
        return null;
    }

    private static boolean isPatternMatcher(Pattern pattern, String url) {
        // Null or empty URLs never match.
        return !TextUtils.isEmpty(url) && pattern.matcher(url).find();
    }

    public final Intent createIntent(Context context, String url) {
        // Does not check for a match first, so a non-matching url hands the builder null params.
        return intentBuilder.buildIntent(context, getParams(url));
    }

    public final String[] getParams(String url) {
        String[] params = null;
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                // Adds one to groupCount so that index 0 holds the whole match.
                params = new String[matcher.groupCount() + 1];
                for (int i = 0; i < params.length; i++) {
                    params[i] = matcher.group(i);
                }
            }
        }
        return params;
    }

    public final boolean isPattern(String url) {
        return isPatternMatcher(pattern, url);
    }

}

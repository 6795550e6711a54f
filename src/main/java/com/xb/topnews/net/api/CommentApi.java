/*
 * Requests for app config, comments and Facebook login. Each method builds a RequestParams JSON
 * body and posts it through ApiClient, and ApiClient calls the callback on the main thread with
 * the parsed answer or a failure code. Only fetchAppConfig hands the caller a handle, and
 * cancelling it stops any callback. likeComment passes no callback, so its outcome is dropped.
 * Beans use the shared snake_case Gson, so field names in the body and the answer are underscored.
 */
package com.xb.topnews.net.api;

import android.content.Context;

import com.common.http.client.request.RequestHandle;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.Channel;
import com.xb.topnews.net.bean.Comment;
import com.xb.topnews.net.bean.EmptyResult;
import com.xb.topnews.net.bean.LoginResult;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;

import okhttp3.Call;

public final class CommentApi {

    /**
     * The app's config. The channel lists come back only when the server's differ from the
     * version sent, or when configChanged asks for them.
     */
    public static RequestHandle fetchAppConfig(Context context, String advertiserId, String appsflyerId,
                                               boolean configChanged, int channelVersion, Channel[] myChannels,
                                               Channel[] otherChannels, ConfigCallback<AppConfig> callback) {
        // unique_id comes from stored preferences, not from a parameter. The two Channel arrays go
        // through put(String, Object), so each channel becomes an object like
        // {"cid":"1","name":"News"}. The static CREATOR field is not serialized.
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/config")
                .put("unique_id", AppPreferences.getInstance(context).getUniqueId())
                .put("advertiser_id", advertiserId).put("appsflyer_id", appsflyerId)
                .put("config_changed", configChanged).put("channel_version", channelVersion)
                .put("cids", myChannels).put("other_cids", otherChannels);
        // The parser is given the "data" key along with the AppConfig type.
        final Call call = ApiClient.request(params.url, params.toJson().toString(),
                new GsonHolder<>(AppConfig.class, "data"), callback);
        // Wraps the OkHttp Call in the RequestHandle type this method returns. After cancel,
        // ApiClient's delivery check drops any answer instead of calling back.
        return new RequestHandle() {
            @Override
            public void cancel() {
                call.cancel();
            }
        };
    }

    public static void likeComment(long commentId) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/comment/like")
                .put("comment_id", commentId);
        // No callback, so both the answer and any failure are dropped.
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(EmptyResult.class), null);
    }

    public static void deleteComment(long commentId, ConfigCallback<Object> callback) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/comment/delete")
                .put("comment_id", commentId);
        // The callback's result type is Object, so a caller can only tell success from failure by
        // which method is called.
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<Object>(Object.class), callback);
    }

    public static void loginWithFacebook(String fbToken, String id, String avatar, String name, String gender,
                                         ConfigCallback<LoginResult> callback) {
        // Every string field takes put(String, String), which Gson turns into JSON null when the
        // value is null.
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/login/facebook")
                .put("fb_token", fbToken).put("id", id).put("avatar", avatar).put("name", name).put("gender", gender);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(LoginResult.class, "data"), callback);
    }

    /**
     * A reply to a comment; toArticle also shows it among the article's comments.
     */
    public static void postReply(long contentId, long commentId, boolean toArticle, String content,
                                 ConfigCallback<Comment> callback) {
        // comment_id names the comment being replied to, and content_id names its article.
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/comment/reply")
                .put("content_id", contentId).put("comment_id", commentId)
                .put("to_article", toArticle).put("content", content);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(Comment.class, "data"), callback);
    }

    public static void postComment(long contentId, String content, ConfigCallback<Comment> callback) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/comment/post")
                .put("content_id", contentId).put("content", content);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(Comment.class, "data"), callback);
    }
}

/*
 * Reads articles, comment pages and comment details. Each method posts a RequestParams body
 * through ApiClient and gives the parsed payload to the callback on the main thread. Only
 * loadMoreNews returns its Call, so a caller can cancel a paging request, after which no callback
 * comes. Paging for comments goes by an opaque token the server returns, while paging for news
 * goes by the id to start from.
 */
package com.xb.topnews.net.api;

import com.xb.topnews.net.bean.CommentDetail;
import com.xb.topnews.net.bean.CommentWrapper;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;

import okhttp3.Call;

public final class NewsApi {

    /**
     * A page of an article's comments; an empty pageToken asks for the first page.
     */
    public static void getComments(long contentId, String pageToken, ConfigCallback<CommentWrapper> callback) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/comment/list")
                .put("content_id", contentId).put("page_token", pageToken);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(CommentWrapper.class, "data"), callback);
    }

    public static void getNewsDetail(long contentId, ConfigCallback<News> callback) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/news/detail")
                .put("content_id", contentId);
        // Parsed as a single News, which DisplayUtils.openNoticMsg then routes by item type.
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(News.class, "data"), callback);
    }

    public static void getCommentDetail(long commentId, ConfigCallback<CommentDetail> callback) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/comment/detail")
                .put("comment_id", commentId);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(CommentDetail.class, "data"), callback);
    }

    /**
     * The newest page of a channel's news (every channel's for a null cid), as the feed asks for it.
     */
    public static void getChannelNews(String cid, ConfigCallback<News[]> callback) {
        // A null cid is sent as JSON null.
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/user_recommand").put("cid", cid);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(News[].class, "data"), callback);
    }

    /**
     * The page of a channel's news older than startId.
     */
    public static Call loadMoreNews(String cid, long startId, ConfigCallback<News[]> callback) {
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/news/more")
                .put("cid", cid).put("start_id", startId);
        // Cancelling the returned Call suppresses the callback, because ApiClient checks
        // isCanceled on the main thread before delivering.
        return ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(News[].class, "data"), callback);
    }
}

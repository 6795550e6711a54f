/*
 * One Gson instance serves both directions: it parses answers and serializes request objects
 * through RequestParams.put. So a field named userPushId travels as user_push_id both ways.
 */
package com.xb.topnews.net.params;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The API's JSON names are snake_case (content_id, page_token).
 */
public class GsonHolder<T> extends ResponseParser<T> {
    /**
     * Static and shared: Gson instances can be used from OkHttp threads and the main thread alike.
     */
    public static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public GsonHolder(Class<T> type) {
        super(type, null);
    }

    public GsonHolder(Class<T> type, String dataKey) {
        super(type, dataKey);
    }
}

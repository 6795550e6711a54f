/*
 * Click, reading-time and share reports are each built as a JSON body and posted through ApiClient
 * with no callback. The device-info update is sent the same way, but its caller may pass a
 * callback. Enum values go through GsonHolder's Gson, which writes their names, for example "LIST"
 * or "FACEBOOK".
 */
package com.xb.topnews.net.api;

import com.xb.topnews.net.bean.DeviceInfo;
import com.xb.topnews.net.bean.EmptyResult;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.ConfigCallback;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;

/**
 * Reports of what the user does; nothing waits for their answers.
 */
public final class ActionReporter {
    public enum ClickSource {
        LIST, HISTORY, COLLECTION
    }

    public enum ShareChannel {
        FACEBOOK, OTHER
    }

    private static void send(RequestParams params) {
        // A null callback means ApiClient still parses the answer as EmptyResult and then drops
        // it.
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(EmptyResult.class), null);
    }

    public static void reportClick(String cid, long contentId, int alg, ClickSource source) {
        // alg is an int, so it takes the put(String, long) overload. source is an enum, so it
        // takes the put(String, Object) overload.
        send(new RequestParams("https://log.newsapp.example/v1/report/click").put("cid", cid)
                .put("content_id", contentId).put("alg", alg).put("source", source));
    }

    public static void reportReadTime(long contentId, long seconds) {
        send(new RequestParams("https://log.newsapp.example/v1/report/read_time")
                .put("content_id", contentId).put("seconds", seconds));
    }

    public static void reportShare(long contentId, ShareChannel channel) {
        send(new RequestParams("https://log.newsapp.example/v1/report/share")
                .put("content_id", contentId).put("channel", channel));
    }

    public static void updateDeviceInfo(DeviceInfo deviceInfo, ConfigCallback<EmptyResult> callback) {
        // deviceInfo becomes a nested object with snake_case keys, for example
        // {"device":{"user_push_id":"abc"}}.
        RequestParams params = new RequestParams("https://api.newsapp.example/v1/device_info").put("device", deviceInfo);
        ApiClient.request(params.url, params.toJson().toString(), new GsonHolder<>(EmptyResult.class), callback);
    }
}

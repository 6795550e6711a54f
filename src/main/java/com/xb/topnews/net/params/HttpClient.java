/*
 * Turns a url, headers and an optional body into OkHttp requests run on one shared client.
 * ApiClient sends them asynchronously, and execute sends them synchronously. Both paths go through
 * route in build, so developer-server redirection applies to every request.
 */
package com.xb.topnews.net.params;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.NewsApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClient {
    static final OkHttpClient client = new OkHttpClient();

    /**
     * In developer mode with a developer server set (DeveloperServerDialog), every request goes to
     * that server with its path and query kept.
     */
    static String route(String url) {
        // Read on every request, so a change of developer server takes effect on the next call
        // without a restart.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NewsApplication.getInstance());
        String host = prefs.getString("developer_server_host", "");
        if (!RuntimeConfig.developerMode || TextUtils.isEmpty(host)) {
            return url;
        }
        String port = prefs.getString("developer_server_port", "");
        Uri server = Uri.parse(TextUtils.isEmpty(port) ? host : host + ":" + port);
        return Uri.parse(url).buildUpon().scheme(server.getScheme())
                .encodedAuthority(server.getEncodedAuthority()).build().toString();
    }

    public static final class HttpRequestBuilder {
        /**
         * Public and mutable. ApiClient fills it before build, where Headers.of copies it into the
         * request.
         */
        public final Map<String, String> headers = new HashMap<>();
        private final String url;
        private byte[] body;

        public HttpRequestBuilder(String url) {
            this.url = url;
        }

        public HttpRequestBuilder setBody(byte[] body) {
            this.body = body;
            return this;
        }

        Request build() {
            Request.Builder request = new Request.Builder().url(route(url)).headers(Headers.of(headers));
            // Without a body the request stays a GET.
            if (body != null) {
                // A null media type adds no Content-Type from the body, so ApiClient sets that
                // header itself.
                request.post(RequestBody.create(null, body));
            }
            return request.build();
        }

        public HttpResponse execute() throws IOException {
            // Blocks the calling thread, which Android forbids on the main thread. The body is
            // read fully before try-with-resources closes the response, and a non-2xx status is
            // returned, not thrown.
            try (Response response = client.newCall(build()).execute()) {
                return new HttpResponse(response.code(), response.body().string());
            }
        }
    }

    public static final class HttpResponse {
        public final int statusCode;
        public final String body;

        HttpResponse(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }
}

/*
 * Bridge: the zhy okhttputils OkHttpUtils facade (not served) under the shrunk name the project
 * calls it by, written over okhttp3 itself. b() = get(), giving a GET builder whose a(String) =
 * url() and a() = build(), which makes the request call (com.c.a.a.d.d_2) on one shared client.
 */
package com.c.a.a;

import com.c.a.a.d.d_2;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class a_2 {
    private static final OkHttpClient client = new OkHttpClient();

    public static GetBuilder b() {
        return new GetBuilder();
    }

    public static final class GetBuilder {
        private String url;

        public GetBuilder a(String url) {
            this.url = url;
            return this;
        }

        public d_2 a() {
            return new d_2(client.newCall(new Request.Builder().url(url).build()));
        }
    }
}

/*
 * Stand-in for okhttputils' GetBuilder (not served): url(String) sets the address, build() makes
 * the request call (request.RequestCall) on OkHttpUtils' shared client.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder {
    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(OkHttpUtils.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()));
    }
}

/*
 * Stand-in for okhttputils' RequestCall (not served), over an okhttp3.Call: execute() gives the
 * okhttp3.Response; execute(callback) runs the call on okhttp's dispatcher; cancel() cancels it.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {
    private final Call call;

    public RequestCall(Call call) {
        this.call = call;
    }

    public Response execute() throws IOException {
        return call.execute();
    }

    public void execute(FileCallBack callback) {
        call.enqueue(callback);
    }

    public void cancel() {
        call.cancel();
    }
}

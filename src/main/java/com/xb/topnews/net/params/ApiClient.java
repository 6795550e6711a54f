/*
 * Every API call goes through here. A JSON string becomes a POST that OkHttp runs on its own
 * threads. The {code, msg} envelope of the answer is then read and the parser applied on that
 * background thread, and only the outcome is posted through one main-looper Handler. The cancel
 * check happens at delivery time, so an answer already parsed is still dropped if the Call was
 * cancelled before the posted task runs.
 */
package com.xb.topnews.net.params;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xb.topnews.NewsApplication;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class ApiClient {
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever OkHttp thread
     * finished the call.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts the JSON body to url, with the login token once there is one. An answer with code 0
     * hands its parsed payload to the callback; another code hands that code and the answer's msg,
     * and no answer hands -1. The callback may be null, and hears nothing after a cancel.
     */
    public static <T> Call request(String url, String body, final ResponseParser<T> parser,
                                   final ConfigCallback<T> callback) {
        HttpClient.HttpRequestBuilder request = new HttpClient.HttpRequestBuilder(url)
                .setBody(body.getBytes(StandardCharsets.UTF_8));
        request.headers.put("Content-Type", "application/json; charset=utf-8");
        // Read anew on each request, so a token stored after login applies to later calls. It
        // needs NewsApplication.onCreate to have run.
        String token = NewsApplication.getInstance().prefs.loginToken;
        if (token != null) {
            request.headers.put("Login-Token", token);
        }
        // build() applies developer-server routing before the call is created.
        Call call = HttpClient.client.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation all arrive here and become -1 with
                // the exception's message.
                deliver(call, -1, e.getMessage(), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx answer passes its HTTP status, for example 500, as the failure
                    // code with the reason phrase as the message.
                    if (!response.isSuccessful()) {
                        deliver(call, response.code(), response.message(), null);
                        return;
                    }
                    // The body must be a JSON object with an integer code and a string msg. A
                    // malformed body, a missing member or a null msg throws a RuntimeException,
                    // which the catch below turns into -1.
                    JsonObject answer = new JsonParser().parse(response.body().string()).getAsJsonObject();
                    int code = answer.get("code").getAsInt();
                    // The parser runs only for code 0. For example, {"code":3,"msg":"x"} gives
                    // onFailure(3, "x") without parsing. If the parser throws, deliver is never
                    // reached here, so the catch sends the single -1 failure instead.
                    deliver(call, code, answer.get("msg").getAsString(), code == 0 ? parser.parse(answer) : null);
                } catch (IOException | RuntimeException e) {
                    deliver(call, -1, e.getMessage(), null);
                } finally {
                    // Closes the response on every path, including the early return, so the
                    // connection is released.
                    response.close();
                }
            }

            private void deliver(final Call call, final int code, final String msg, final T result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread when delivering, so a cancel issued after the
                        // answer arrived but before this runs still suppresses the callback.
                        if (callback == null || call.isCanceled()) {
                            return;
                        }
                        if (code == 0) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFailure(code, msg);
                        }
                    }
                });
            }
        });
        return call;
    }
}

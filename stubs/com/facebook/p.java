/*
 * Stand-in for the Facebook SDK's GraphRequest (not served), as the "me" request: static a() is
 * newMeRequest, field d the parameters, b() executeAsync. No network: b() answers at once with
 * the profile of the account the access token was issued for (see com.facebook.i.m.setAccount).
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class p {
    public Bundle d;
    private final a_2 token;
    private final c_2 callback;

    private p(a_2 token, c_2 callback) {
        this.token = token;
        this.callback = callback;
    }

    public static p a(a_2 token, c_2 callback) {
        return new p(token, callback);
    }

    public void b() {
        callback.a(token != null ? token.me : null, new s());
    }

    public interface c_2 {
        void a(JSONObject user, s response);
    }
}

/*
 * Stand-in for the Facebook SDK's AccessToken (not served). Field d is the token string; the
 * token also carries the "me" profile of the account it was issued for, which the Graph "me"
 * request (p) answers with.
 */
package com.facebook;

import org.json.JSONObject;

public class a_2 {
    public final String d;
    final JSONObject me;

    public a_2(String token, JSONObject me) {
        this.d = token;
        this.me = me;
    }
}

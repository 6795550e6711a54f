/*
 * Stand-in for the Facebook SDK's AccessToken (not served). getToken() is the token string; the
 * token also carries the "me" profile of the account it was issued for, which the Graph "me"
 * request (GraphRequest) answers with.
 */
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    /**
     * The SDK's AccessToken holds no profile; only this stub's token carries one.
     */
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    public String getToken() {
        return token;
    }
}

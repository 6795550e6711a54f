/*
 * Stand-in for the Facebook SDK's LoginResult (not served); field a is the access token.
 */
package com.facebook.i;

public class o {
    public final com.facebook.a_2 a;

    o(com.facebook.a_2 accessToken) {
        this.a = accessToken;
    }
}

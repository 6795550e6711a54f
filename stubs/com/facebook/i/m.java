/*
 * Stand-in for the Facebook SDK's LoginManager (not served). a() is getInstance, a(e_2,h_2)
 * registerCallback, static a(Collection) validates the read permissions, b(Collection) creates the
 * login request, a(delegate, request) starts the login from an Activity (a_2) or a support
 * Fragment (b_2). No login screen is shown: starting the login answers the registered callback at
 * once, with success for the account a test handed over with setAccount, or cancel when there is
 * none.
 */
package com.facebook.i;

import com.facebook.e_2;
import com.facebook.h_2;
import com.facebook.j_2;

import org.json.JSONObject;

import java.util.Collection;

public class m {
    private static final m instance = new m();
    private static String accountToken;
    private static JSONObject accountMe;
    private h_2 callback;

    public static m a() {
        return instance;
    }

    // Test hook: the account the next logins sign in (token null: none, logins cancel).
    public static void setAccount(String token, JSONObject me) {
        accountToken = token;
        accountMe = me;
    }

    public void a(e_2 callbackManager, h_2 callback) {
        this.callback = callback;
    }

    public static void a(Collection<String> permissions) {
        for (String permission : permissions) {
            if (permission == null || permission.isEmpty()) {
                throw new j_2("Invalid permission: " + permission);
            }
        }
    }

    public j.c_2 b(Collection<String> permissions) {
        return new j.c_2();
    }

    public void a(a_2 delegate, j.c_2 request) {
        start();
    }

    public void a(b_2 delegate, j.c_2 request) {
        start();
    }

    private void start() {
        if (callback == null) {
            return;
        }
        if (accountToken != null) {
            callback.a(new o(new com.facebook.a_2(accountToken, accountMe)));
        } else {
            callback.a();
        }
    }

    public static class a_2 {
        public a_2(android.app.Activity activity) {
        }
    }

    public static class b_2 {
        public b_2(com.facebook.internal.p fragment) {
        }
    }
}

/*
 * Stand-in for the Facebook SDK's LoginManager (not served). validateReadPermissions checks the
 * read permissions, createLoginRequest makes the login request, startLogin starts the login from
 * an Activity or a support Fragment. No login screen is shown: starting the login answers the
 * registered callback at once, with success for the account a test handed over with setAccount,
 * or cancel when there is none.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FragmentWrapper;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String accountToken;
    private static JSONObject accountMe;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    // Test hook: the account the next logins sign in (token null: none, logins cancel).
    public static void setAccount(String token, JSONObject me) {
        accountToken = token;
        accountMe = me;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // With no callback registered, a login in this stub does nothing at all.
        this.callback = callback;
    }

    /**
     * This stub rejects only null or empty names. The SDK instead rejects publish permissions
     * passed to a read login.
     */
    public static void validateReadPermissions(Collection<String> permissions) {
        for (String permission : permissions) {
            if (permission == null || permission.isEmpty()) {
                throw new FacebookException("Invalid permission: " + permission);
            }
        }
    }

    public LoginClient.Request createLoginRequest(Collection<String> permissions) {
        // The permissions are dropped; the SDK builds its request from them.
        return new LoginClient.Request();
    }

    public void startLogin(ActivityStartActivityDelegate delegate, LoginClient.Request request) {
        start();
    }

    public void startLogin(FragmentStartActivityDelegate delegate, LoginClient.Request request) {
        start();
    }

    private void start() {
        if (callback == null) {
            return;
        }
        if (accountToken != null) {
            callback.onSuccess(new LoginResult(new AccessToken(accountToken, accountMe)));
        } else {
            callback.onCancel();
        }
    }

    public static class ActivityStartActivityDelegate {
        public ActivityStartActivityDelegate(android.app.Activity activity) {
        }
    }

    public static class FragmentStartActivityDelegate {
        public FragmentStartActivityDelegate(FragmentWrapper fragment) {
        }
    }
}

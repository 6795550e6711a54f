/*
 * Stand-in for the Facebook SDK's FacebookCallback (not served): onSuccess gets the result, for
 * LoginManager a login result (com.facebook.login.LoginResult).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onError(FacebookException error);

    void onCancel();
}

/*
 * Stand-in for the Facebook SDK's FacebookCallback (not served): onSuccess gets a login result
 * (com.facebook.login.LoginResult).
 */
package com.facebook;

public interface FacebookCallback {
    void onSuccess(Object result);

    void onError(FacebookException error);

    void onCancel();
}

/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (not served). The stand-in login
 * (com.facebook.login.LoginManager) shows no login screen and answers at once, so no activity
 * result belongs to it and forwarded results are ignored.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}

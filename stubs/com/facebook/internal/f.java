/*
 * Stand-in for the Facebook SDK's CallbackManagerImpl (not served). The stand-in login
 * (com.facebook.i.m) shows no login screen and answers at once, so no activity result belongs to
 * it and forwarded results are ignored.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.e_2;

public class f implements e_2 {
    public void a(int requestCode, int resultCode, Intent data) {
    }
}

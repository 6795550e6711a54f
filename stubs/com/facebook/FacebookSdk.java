/*
 * Stand-in for the Facebook SDK's FacebookSdk (not served). It only keeps the application
 * context; the app (or a test) hands it over once with sdkInitialize.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}

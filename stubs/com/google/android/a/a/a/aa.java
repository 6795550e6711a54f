/*
 * Stand-in for the YouTube player API's device checks (not served): a() is "a Google TV device",
 * b() "a TV (leanback) device", both read from the system features.
 */
package com.google.android.a.a.a;

import android.content.pm.PackageManager;

public final class aa {
    public static boolean a(PackageManager packageManager) {
        return packageManager.hasSystemFeature("com.google.android.tv");
    }

    public static boolean b(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}

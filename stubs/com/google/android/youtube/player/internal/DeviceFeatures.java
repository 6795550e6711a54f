/*
 * Stand-in for the YouTube player API's device checks (not served): isGoogleTv is "a Google TV
 * device", isTv "a TV (leanback) device", both read from the system features.
 */
package com.google.android.youtube.player.internal;

import android.content.pm.PackageManager;

public final class DeviceFeatures {
    public static boolean isGoogleTv(PackageManager packageManager) {
        return packageManager.hasSystemFeature("com.google.android.tv");
    }

    public static boolean isTv(PackageManager packageManager) {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK);
    }
}

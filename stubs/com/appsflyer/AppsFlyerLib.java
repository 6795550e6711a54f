/*
 * Stand-in for AppsFlyerLib (not served). No attribution; getUniquePsuedoID gives a plain id
 * derived from the device build, so it stays the same across launches.
 */
package com.appsflyer;

import android.os.Build;

import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public String getUniquePsuedoID() {
        return UUID.nameUUIDFromBytes(String.valueOf(Build.FINGERPRINT).getBytes()).toString();
    }
}

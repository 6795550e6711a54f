/*
 * Static fields filled once in NewsApplication.onCreate, except clientType. HttpClient reads
 * developerMode to decide request routing.
 */
package com.xb.topnews;

import android.content.Context;

/**
 * Values of this run that the screens and requests share.
 */
public final class RuntimeConfig {
    public static boolean developerMode;
    public static String uid;
    public static String clientType = "android";
    public static Context apiContext;
    public static boolean isRooted;
}

/*
 * Reads the stored debug flag through NewsApplication's prefs, so it needs
 * NewsApplication.onCreate to have run first. When the flag is unset it is false.
 */
package com.xb.topnews;

/**
 * Debug mode, switched on from the drawer's version taps ("key.trigger_debug").
 */
public final class DebugTrigger {
    public static boolean isDebugTriggered() {
        return NewsApplication.getInstance().prefs.getBoolean("key.trigger_debug", false);
    }
}

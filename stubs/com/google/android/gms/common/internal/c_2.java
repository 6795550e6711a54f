/*
 * Stand-in for Play services' Preconditions (not served) under its shrunk name:
 * b = checkArgument, a = checkNotNull.
 */
package com.google.android.gms.common.internal;

public final class c_2 {

    public static void b(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}

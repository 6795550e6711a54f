/*
 * Stand-in for Play services' ResultCallback (not served) under its shrunk name; a = onResult.
 */
package com.google.android.gms.common.api;

public interface g {
    void a(f result);
}

/*
 * Stand-in for Play services' ResultCallback (not served).
 */
package com.google.android.gms.common.api;

public interface ResultCallback {
    void onResult(Result result);
}

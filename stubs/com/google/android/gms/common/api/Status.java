/*
 * Stand-in for Play services' Status (not served), as the stand-in results give it: never a
 * success.
 */
package com.google.android.gms.common.api;

public final class Status {

    public boolean isSuccess() {
        return false;
    }
}

/*
 * Stand-in for Play services' ConnectionResult (not served); getErrorMessage() is the error text
 * the failure listener reads. The stand-in client never connects, so none is made.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}

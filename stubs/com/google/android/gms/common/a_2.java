/*
 * Stand-in for Play services' ConnectionResult (not served) under its shrunk name; field e is
 * the error text the failure listener reads. The stand-in client never connects, so none is made.
 */
package com.google.android.gms.common;

public final class a_2 {
    public String e;
}

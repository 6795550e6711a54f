/*
 * Stand-in for Play services' GooglePlayServicesNotAvailableException (not served) under its
 * shrunk name.
 */
package com.google.android.gms.common;

public class e_2 extends Exception {

    public e_2() {
        super("Google Play services is not available");
    }
}

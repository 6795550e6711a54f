/*
 * Stand-in for the Facebook SDK's LoginClient (not served); only its Request (c_2) is named.
 */
package com.facebook.i;

public class j {
    public static class c_2 {
        c_2() {
        }
    }
}

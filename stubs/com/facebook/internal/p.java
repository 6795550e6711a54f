/*
 * Stand-in for the Facebook SDK's FragmentWrapper (not served) over a support Fragment.
 */
package com.facebook.internal;

import android.support.v4.app.Fragment;

public class p {
    private final Fragment fragment;

    public p(Fragment fragment) {
        this.fragment = fragment;
    }
}

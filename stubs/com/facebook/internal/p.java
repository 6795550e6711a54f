/*
 * Stand-in for the Facebook SDK's FragmentWrapper (not served) over a support Fragment.
 */
package com.facebook.internal;

import android.support.v4.b.j;

public class p {
    private final j fragment;

    public p(j fragment) {
        this.fragment = fragment;
    }
}

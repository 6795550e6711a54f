/*
 * Stand-in for the Facebook SDK's FragmentWrapper (not served) over a support Fragment.
 */
package com.facebook.internal;

import android.support.v4.app.Fragment;

public class FragmentWrapper {
    private final Fragment fragment;

    public FragmentWrapper(Fragment fragment) {
        this.fragment = fragment;
    }
}

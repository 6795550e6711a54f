/*
 * Stand-in for Play services' LifecycleActivity (not served) under its shrunk name: the activity
 * an auto-managed client is tied to. The stand-in client does nothing with it.
 */
package com.google.android.gms.b;

import android.app.Activity;

public final class s {

    public s(Activity activity) {
    }
}

/*
 * Stand-in for Play services' LifecycleActivity (not served): the activity an auto-managed client
 * is tied to. The stand-in client does nothing with it.
 */
package com.google.android.gms.common.api.internal;

import android.app.Activity;

public final class LifecycleActivity {

    public LifecycleActivity(Activity activity) {
    }
}

package com.xb.topnews.net;

import android.content.Context;
import android.content.Intent;

/**
 * Turns a matched link's params, whole match first, into an Intent, or null.
 */
public interface IntentBuilder {
    Intent buildIntent(Context context, String[] params);
}

/*
 * Stand-in for the Facebook SDK's AppLinkData (not served). There is never a deferred app link:
 * fetchDeferredAppLinkData hands the handler null, so no instance is ever made.
 */
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public class AppLinkData {
    private Uri targetUri;
    private Bundle argumentBundle;
    private String ref;
    private Bundle refererData;

    private AppLinkData() {
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        handler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    public String getRef() {
        return ref;
    }

    public Bundle getRefererData() {
        return refererData;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }
}

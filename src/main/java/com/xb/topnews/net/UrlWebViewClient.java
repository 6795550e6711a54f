/*
 * Intercepts WebView navigation. URLs that DeepLinkRouter recognizes open in-app screens, http(s)
 * URLs load in the WebView, and other schemes go to the system as ACTION_VIEW. The context is held
 * through a WeakReference, so the client does not keep it alive.
 */
package com.xb.topnews.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

public class UrlWebViewClient extends WebViewClient {

    public WeakReference<Context> contextRef;

    public UrlWebViewClient(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = contextRef.get();
        if (context != null) {
            Intent intent = DeepLinkRouter.createMapIntent(context, url);
            if (intent != null) {
                context.startActivity(intent);
                return true;
            }
        }
        // Returning false lets the WebView load network URLs itself.
        if (URLUtil.isNetworkUrl(url)) {
            return false;
        }
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                // Reached when no activity handles the URL; the method then returns false and
                // leaves the URL to the WebView.
                Log.e("AppWebViewClient", "aycisowxd", e);
            }
        }
        return false;
    }
}

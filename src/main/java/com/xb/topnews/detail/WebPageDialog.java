/*
 * Shows a web page in a centred dialog that appears only after the page has finished loading. Any
 * navigation to a different URL closes the dialog and opens WebViewActivity instead. The
 * constructor inflates the layout and configures the WebView and the window but loads nothing
 * itself. When the page finishes, the dialog is shown and a read report is posted. Dismissal,
 * through the close icon, close() or a navigation, destroys the WebView and drops the activity and
 * dialog references. If url is a file URL, dismissal also deletes the page directory. The closed
 * flag stops later WebView callbacks from showing the dialog or starting activities.
 */
package com.xb.topnews.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xb.tin.R;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.OfflineWebCache;
import com.xb.topnews.net.bean.EmptyResult;
import com.xb.topnews.net.params.ApiClient;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.params.RequestParams;
import com.xb.topnews.views.WebViewActivity;

import java.net.URLDecoder;

public final class WebPageDialog implements DialogInterface.OnDismissListener {
    /**
     * Compared with each decoded navigation URL to tell the dialog's own page from links; a file
     * URL here causes its directory to be deleted on dismiss.
     */
    public String url;
    private Activity activity;
    private String activityId;
    private Dialog dialog;
    public WebView webView;
    private View contentView;
    /**
     * Set only by close and never cleared, so once closed the dialog is never shown again.
     */
    private boolean closed;

    public WebPageDialog(Activity activity, String activityId, String url) {
        this.activity = activity;
        this.activityId = activityId;
        this.url = url;

        contentView = activity.getLayoutInflater()
                .inflate(R.layout.window_activity, null, false);
        webView = (WebView) contentView.findViewById(R.id.webview);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Dismissing triggers onDismiss, which releases the WebView.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        // Only touches outside the window are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int margin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20, metrics);
        int maxWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 320, metrics);
        // Screen width minus 20dp, capped at 320dp. For example, 720px at density 2 gives 720 − 40
        // = 680, capped to 640.
        int windowWidth = metrics.widthPixels - margin;
        if (windowWidth > maxWidth) {
            windowWidth = maxWidth;
        }
        Window window = dialog.getWindow();
        // The height follows the content.
        window.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.WebPageWindowAnim);
        window.setGravity(Gravity.CENTER);

        webView.setWebViewClient(webViewClient);

        WebSettings settings = webView.getSettings();
        // With the cache off and JavaScript on, each load fetches the page fresh and can run its
        // scripts.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);
    }

    public final void close() {
        closed = true;
        if (dialog != null) {
            // A dialog never shown calls no dismiss listener, so the WebView is let go here; its
            // saved page is kept for the next start to show.
            if (dialog.isShowing()) {
                dialog.dismiss();
            } else {
                url = null;
                onDismiss(dialog);
            }
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (URLUtil.isFileUrl(url)) {
            OfflineWebCache.deletePageDir(url.substring(7));
        }

        // Nulling activity and dialog makes the guards in the WebView callbacks fail, so late
        // callbacks do nothing.
        this.activity = null;
        this.webView.removeAllViews();
        // After destroy the WebView must not be used again, so one instance serves only one
        // showing.
        this.webView.destroy();
        this.dialog = null;
        this.contentView = null;
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result;
            String decodedUrl = null;
            if (url != null) {
                // The decoded form is compared so that an escaped copy of the dialog's own URL,
                // such as one with %20 for a space, still counts as the same page.
                decodedUrl = URLDecoder.decode(url);
            }
            if (TextUtils.equals(decodedUrl, WebPageDialog.this.url)) {
                // Returning false lets the WebView load its own page itself.
                result = false;
            } else {
                if (dialog != null && activity != null && !closed) {
                    dialog.dismiss();
                    // The original, undecoded URL is handed to WebViewActivity.
                    Intent intent = WebViewActivity.createIntent(activity, url);
                    activity.startActivity(intent);
                }
                // Returning true blocks the load in this WebView, even after close when no
                // activity is started.
                result = true;
            }
            return result;
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each page finish while the dialog is open and not closed shows it and repeats both
            // the preference write and the read report.
            if (dialog != null && activity != null && !closed) {
                dialog.show();
                AppPreferences.getInstance(activity.getApplicationContext())
                        .setStartupActivity(null, null);
                // Report that the activity page has been read
                RequestParams params = new RequestParams("https://log.newsapp.example/v1/read_activity")
                        .put("activity_id", activityId);
                // No callback is given, so the report's result is parsed as EmptyResult and
                // otherwise ignored.
                ApiClient.request(params.url, params.toJson().toString(),
                        new GsonHolder<>(EmptyResult.class), null);
            }
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                                          WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    };
}

/*
 * Shows a web page in a WebView under a toolbar, using the link and optional title from the
 * launching intent. onCreate picks the light or dark theme, wires a WebViewClient and a
 * WebChromeClient, appends query parameters to the link and loads it. The two clients share
 * failingUrl and the activityDestroyed flag. A load error records its URL, clears and hides the
 * page, and shows an error view with a button to the network settings, and a later title for that
 * same URL hides the page again. Back presses walk the WebView history before the activity closes.
 */
package com.xb.topnews.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.xb.tin.R;
import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.DisplayUtils;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.cache.CommonUtils;
import com.xb.topnews.net.UrlWebViewClient;
import com.xb.topnews.net.bean.AppConfig;

public class WebViewActivity extends BaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    private UrlWebViewClient webViewClient;
    private WebView webView;
    private ProgressBar progressBar;
    private View errorView;
    /**
     * Set at the start of onDestroy. Each client callback that touches views checks it first.
     */
    private boolean activityDestroyed = false;

    /**
     * The link as loaded, with all query parameters appended.
     */
    private String currentUrl;

    public static Intent createIntent(Context context, String url) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra.link", url);
        return intent;
    }

    /**
     * Without a title, onCreate sets the toolbar title to an empty string.
     */
    public static Intent createIntent(Context context, String url, String title) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra.link", url);
        intent.putExtra("extra.title", title);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Goes back in page history first, and the activity closes only when there is no history
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The URL is compared with failingUrl as the WebView gives both.
            String url = view.getUrl();
            if (!activityDestroyed) {
                // Hide the page that replaced the failed one
                if (TextUtils.equals(url, failingUrl)) {
                    view.loadUrl("javascript:document.body.innerHTML=''");
                    view.setVisibility(View.GONE);
                }
                // A received title also hides the progress bar, just as onPageFinished does.
                progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * URL of the last load error. onPageStarted clears it, and onReceivedTitle compares against
     * it.
     */
    private String failingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityDestroyed = false;
        // The theme must be set before setContentView so that the inflated views use it.
        if (!AppPreferences.getInstance(getApplicationContext()).isDarkTheme()) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else {
            setTheme(R.style.AppTheme_Dark_NoActionBar);
        }
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        String link = getIntent().getStringExtra("extra.link");
        String title = getIntent().getStringExtra("extra.title");
        if (!TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle("");
        }
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorView = findViewById(R.id.webview_error);
        errorView.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            findViewById(R.id.coordinator_layout)
                    .setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // An anonymous subclass so its callbacks can reach the activity's views and failingUrl.
        // onDestroy clears its contextRef.
        webViewClient = new UrlWebViewClient(this) {

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!activityDestroyed) {
                    // A new load resets the error state: the error view is hidden, and the
                    // progress bar and page are shown.
                    failingUrl = null;
                    errorView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!activityDestroyed) {
                    progressBar.setVisibility(View.GONE);
                    // Passes the rendered body height to MyApp.resize in the page's JavaScript.
                    webView.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect()" +
                            ".height)");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (!activityDestroyed) {
                    // Recorded so that onReceivedTitle can recognise a title arriving for the
                    // failed URL and hide that page too.
                    WebViewActivity.this.failingUrl = failingUrl;
                    errorView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                    // Clearing the body and hiding the WebView keeps the built-in error page out
                    // of sight, leaving only the error view.
                    view.loadUrl("javascript:document.body.innerHTML=''");
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }
        };
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the javascript: URLs that the clients load.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(false);
        settings.setAppCacheMaxSize(10);
        // With the cache turned off, each load comes from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Text zoom follows the app's font scale as a percentage, e.g. a scale of 1.25 gives 125.
        settings.setTextZoom((int) (DisplayUtils.getFontScale(getApplicationContext()) * 100f));
        errorView.findViewById(R.id.btn_net_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openWirelessSettings(WebViewActivity.this);
            }
        });

        NewsApplication application = NewsApplication.getInstance();
        AppPreferences prefs = application.prefs;
        AppConfig.Setting setting = prefs.getAppSetting();
        // The pending parameter is added only when the app setting reports pending, while the
        // other parameters are appended on every load, in this order.
        if (setting != null && setting.isPending()) {
            link = DisplayUtils.appendParam(link, "pending", "1");
        }
        link = DisplayUtils.appendParam(link, "uid", RuntimeConfig.uid);
        link = DisplayUtils.appendParam(link, "client", RuntimeConfig.clientType);
        link = DisplayUtils.appendParam(link, "version", "1.5.3");
        link = DisplayUtils.appendParam(link, "did", prefs.getDid());
        link = DisplayUtils.appendParam(link, "unique_id", prefs.getUniqueId());
        link = DisplayUtils.appendParam(link, "flavor", "tin");
        currentUrl = link;
        webView.loadUrl(currentUrl);
    }

    @Override
    protected void onDestroy() {
        // The flag is set first, so client callbacks fired during teardown skip the views.
        // JavaScript is turned off and loading is stopped before the WebView is destroyed and
        // dropped, and super runs last.
        activityDestroyed = true;
        webViewClient.contextRef.clear();
        webView.getSettings().setJavaScriptEnabled(false);
        webView.removeAllViews();
        webView.stopLoading();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, so it also walks the page history first.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Ties an article WebView to a loading view, an error view and a WebActionListener through a
 * UrlWebViewClient subclass and two JavaScript bridges. onPageStarted records the normalized page
 * URL, clears the last error and shows the loading view. The request-based error callbacks react
 * only to failures of that recorded URL. onPageFinished asks the page for its body height, which
 * the MyApp bridge turns into layout params on the UI thread. invalidate() reports onUrlMatch at
 * most once per page start, using loadScheduled as a latch that onPageStarted resets. After
 * destroy(), the destroyed flag keeps the client callbacks and invalidate() from touching the
 * views.
 */
package com.xb.topnews.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.xb.topnews.DisplayUtils;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.cache.AppPreferences;
import com.xb.topnews.net.DeepLinkRouter;
import com.xb.topnews.net.UrlWebViewClient;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * WebView for an article page. While a page loads, loadingView shows. On a main-page error the
 * page is blanked and hidden and errorView is shown. After load, the view's height is set to the
 * page body's height through the MyApp bridge.
 */
public class ArticleWebView extends WebView
{
    @SuppressWarnings("unused")
    private static final String TAG = ArticleWebView.class.getSimpleName();
    /**
     * Normalized URL of the page whose load last started. The request-based error callbacks and
     * invalidate() compare against it, so failures of images, scripts or other subresources are
     * ignored.
     */
    private String loadedUrl;
    /**
     * Raw failing URL of the last page error, or null after each page start. invalidate() reports
     * nothing while it is set.
     */
    private String errorUrl;
    /**
     * Set by the caller. Every sameSite/sameUrl flag passed to the listener compares the
     * normalized current URL with the normalized value of this field.
     */
    public String targetUrl;
    /**
     * Held weakly and cleared in destroy(). Once it is empty, the resize bridge drops height
     * updates.
     */
    private WeakReference<Activity> activityRef;
    private View errorView;
    private View loadingView;
    private UrlWebViewClient webViewClient;
    private WebActionListener listener;
    /**
     * Latch for invalidate(). It is set after the first qualifying redraw and reset in
     * onPageStarted, so each page start yields at most one onUrlMatch.
     */
    private boolean loadScheduled = false;
    /**
     * Set by destroy(). The client callbacks and invalidate() check it so that no view is changed
     * once the WebView is torn down.
     */
    private boolean destroyed = false;

    private WebChromeClient chromeClient = new WebChromeClient()
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            view.getUrl();
        }
    };

    public ArticleWebView(Activity activity, View errorView, View loadingView)
    {
        super(activity);
        activityRef = new WeakReference<>(activity);
        this.errorView = errorView;
        this.loadingView = loadingView;

        // errorView stays hidden until a load error occurs
        this.errorView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // Built with the activity as context. destroy() clears this client's contextRef together
        // with activityRef.
        webViewClient = new UrlWebViewClient(activityRef.get())
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url)
            {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (destroyed)
                {
                    return;
                }

                // True when the finished page is the requested target rather than some other page
                // reached from it.
                boolean sameSite = DisplayUtils.normalizeUrl(url).equals(DisplayUtils.normalizeUrl(targetUrl));

                if (listener != null)
                {
                    listener.onPageLoaded(sameSite);
                }

                // The loading view is hidden before the height request below. The MyApp bridge
                // receives the body height in CSS pixels and scales it by density.
                loadingView.setVisibility(View.GONE);

                // 根据body的高度动态调整WebView高度
                view.loadUrl("javascript:MyApp.resize(document.body.getBoundingClientRect().height)");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                if (destroyed)
                {
                    return;
                }

                // Stored normalized, since every comparison in this class normalizes both sides.
                // Clearing errorUrl lets invalidate() report again for this page.
                loadedUrl = DisplayUtils.normalizeUrl(url);
                errorUrl = null;
                
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);      
                view.setVisibility(View.VISIBLE);
                
                // Re-arms the onUrlMatch latch for the new page.
                loadScheduled = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Unlike the request-based overloads below, this one does not compare against
                // loadedUrl: any non-null failing URL counts as a page error.
                if (!destroyed && failingUrl != null)
                {
                    String url = DisplayUtils.normalizeUrl(failingUrl);
                    if (listener != null)
                    {
                        boolean sameSite = url.equals(DisplayUtils.normalizeUrl(targetUrl));
                        listener.onLoadError(sameSite, errorCode, description);
                    }

                    errorUrl = failingUrl;
                    
                    errorView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);

                    // 对于错误页面，清空内容，隐藏WebView
                    view.loadUrl("javascript:document.body.innerHTML=''");
                    // The body is emptied before hiding, so the broken page does not reappear.
                    // onPageStarted makes the view visible again on the next load.
                    view.setVisibility(View.GONE);
                }
            }

            @SuppressWarnings("UnusedParameters")
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // No super call: the base class would hand a page error on to the callback above
                // as well.
                if (!destroyed)
                {
                    String url = request.getUrl().toString();
                    String sourceUrl = DisplayUtils.normalizeUrl(url);
                    // Only a failure of the URL recorded in onPageStarted counts. A failed image
                    // or script request has a different URL and is ignored.
                    if (TextUtils.equals(sourceUrl, loadedUrl))
                    {
                        boolean sameSite = sourceUrl.equals(DisplayUtils.normalizeUrl(targetUrl));
                        if (listener != null)
                        {
                            listener.onLoadError(sameSite, error.getErrorCode(), error.getDescription().toString());
                        }

                        errorUrl = url;
                        
                        errorView.setVisibility(View.VISIBLE);  
                        loadingView.setVisibility(View.GONE);

                        // 对于错误页面，清空内容，隐藏WebView
                        view.loadUrl("javascript:document.body.innerHTML=''");
                        view.setVisibility(View.GONE);
                    }
                }
            }

            @SuppressWarnings("UnusedParameters")
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                super.onReceivedHttpError(view, request, errorResponse);
                // WebResourceRequest.getUrl() is available from Lollipop on, so the URL check is
                // guarded by that version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    String url = request.getUrl().toString();
                    String sourceUrl = DisplayUtils.normalizeUrl(url);

                    if (!destroyed && TextUtils.equals(sourceUrl, loadedUrl))
                    {
                        boolean sameSite = sourceUrl.equals(DisplayUtils.normalizeUrl(targetUrl));
                        if (listener != null)
                        {
                            // The HTTP status code and reason phrase go to the listener in place
                            // of a WebView error code and description.
                            listener.onLoadError(sameSite, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                        }

                        errorUrl = request.getUrl().toString();
                        
                        errorView.setVisibility(View.VISIBLE);  
                        loadingView.setVisibility(View.GONE);

                        // 对于错误页面，清空内容，隐藏WebView
                        view.loadUrl("javascript:document.body.innerHTML=''");
                        view.setVisibility(View.GONE);
                    }
                }
            }

            // Article links are loaded in this WebView itself
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Any other URL is left to UrlWebViewClient to decide.
                return DeepLinkRouter.ARTICLE.isPattern(url) ? false : super.shouldOverrideUrlLoading(view, url);
            }
        };

        WebSettings settings = getSettings();
        // JavaScript is required by the height bridge, the click bridge and the CSS injection.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(false);
        settings.setAppCacheMaxSize(10L);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        setBackgroundColor(Color.TRANSPARENT);

        // 设置文字大小
        settings.setTextZoom((int)(DisplayUtils.getFontScale(this.getContext()) * 100));

        // 解决 WebView 点击事件代码
        addJavascriptInterface(new Object()
        {
            // Page script calls this as ok.performClick(items, index). The listener receives the
            // arguments unchanged, on the bridge thread rather than the UI thread.
            @JavascriptInterface
            public void performClick(String[] items, int index)
            {
                if (listener != null)
                {
                    listener.onPerformClick(items, index);
                }
            }
        }, "ok");

        // JS文件调整高度
        addJavascriptInterface(new Object()
        {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void resize(final float height)
            {
                // Bridge calls arrive off the UI thread, so the layout change is posted to the
                // activity. Nothing happens once the activity reference is cleared.
                final Activity activity = activityRef != null ? activityRef.get() : null;
                if (activity != null)
                {
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Width is the full screen width. Height converts CSS pixels to device
                            // pixels: 800 at density 2.0 gives 1600. AbsListView.LayoutParams
                            // matches a list parent.
                            setLayoutParams(new AbsListView.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)(height * getResources().getDisplayMetrics().density)));
                        }
                    });
                }
            }
        }, "MyApp");
    }

    /**
     * Reads the whole asset in one read sized by available() and Base64-encodes it, so the CSS
     * fits inside a JavaScript string literal without escaping. The page decodes it with atob and
     * appends it to the head as a style element. Any exception is printed and the page is left
     * unstyled.
     */
    private void injectCss(String fileName)
    {
        try
        {
            InputStream inputStream = getContext().getAssets().open(fileName);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 使用主题的 css
     */
    public final void applyTheme()
    {
        if (AppPreferences.getInstance(NewsApplication.getInstance()).isDarkTheme())
        {
            // 夜间模式样式
            injectCss("style_night.css");
        } else
        {
            // 日间模式样式
            injectCss("style_day.css");
        }
    }

    @Override
    public void destroy()
    {
        // Marks the view destroyed and empties both weak references, so neither the bridge nor the
        // client keeps reaching the activity.
        super.destroy();
        destroyed = true;
        // weak references
        activityRef.clear();
        webViewClient.contextRef.clear();
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        if (destroyed)
        {
            return;
        }
        String currentUrl = getUrl();
        if (currentUrl == null)
        {
            return;
        }
        String sourceUrl = DisplayUtils.normalizeUrl(currentUrl);
        if (getContentHeight() > 20 && TextUtils.equals(sourceUrl, loadedUrl) && errorUrl == null)
        {
            if (!loadScheduled)
            {
                if (TextUtils.equals(sourceUrl, errorUrl))
                {
                    loadUrl("javascript:document.body.innerHTML=''");
                    setVisibility(View.GONE);  
                } else
                {
                    // 当前 URL 是否和目标页面一致
                    boolean sameUrl = TextUtils.equals(sourceUrl, DisplayUtils.normalizeUrl(targetUrl));
                    if (listener != null)
                    {
                        listener.onUrlMatch(sameUrl);
                    }                   
                }
                loadingView.setVisibility(View.GONE);
            }
            loadScheduled = true; // onUrlMatch 会调用两次， 因为 invalidate 会被多次调用
        }
    }

    /**
     * sameSite/sameUrl are true when the normalized URL involved equals the normalized targetUrl.
     * onPerformClick comes from the page's script through the ok bridge.
     */
    public static interface WebActionListener
    {
        void onUrlMatch(boolean sameSite);

        void onLoadError(boolean sameSite, int errorCode, String description);

        void onPerformClick(String[] items, int index);

        void onPageLoaded(boolean sameSite);
    }

    /**
     * Only one listener is kept: a later call replaces it, and null silences all callbacks.
     */
    public void setOnActionListener(WebActionListener listener)
    {
        this.listener = listener;
    }
}

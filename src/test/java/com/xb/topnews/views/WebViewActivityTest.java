/*
 * Tests the general web page screen: the URL it loads after a restart with the app's parameters
 * added, the error view with its network settings button, and how its WebViewClient routes links.
 * No server is used. The loaded URL is read from the WebView shadow, and the client's callbacks
 * are driven by hand.
 */
package com.xb.topnews.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xb.tin.R;
import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.cache.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The title "Feedback" is passed here, and the first test checks it on the action bar.
     */
    private WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, url, "Feedback")).setup().get();
    }

    @Test
    public void pageIsLoadedWithTheAppParametersAfterARestart() {
        // The uid of the splash's config, stored as the splash stores it, before a restart.
        AppPreferences prefs = AppPreferences.getInstance(app);
        // The uid is stored under "key.uid". RuntimeConfig.uid is cleared and onCreate runs again
        // to stand for a restart, so the uid has to come back from preferences.
        prefs.putString("key.uid", "u42");
        prefs.setDid("did-1");
        prefs.setUniqueId("unique-1");
        RuntimeConfig.uid = null;
        app.onCreate();
        WebViewActivity activity = open("https://app.example/feedback/feedback.html?from=drawer");

        Uri loaded = Uri.parse(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        // The page's own path and "from" parameter are kept, and the app parameters are added
        // alongside them.
        assertEquals("/feedback/feedback.html", loaded.getPath());
        assertEquals("drawer", loaded.getQueryParameter("from"));
        assertEquals("u42", loaded.getQueryParameter("uid"));
        assertEquals("android", loaded.getQueryParameter("client"));
        assertEquals("1.5.3", loaded.getQueryParameter("version"));
        assertEquals("did-1", loaded.getQueryParameter("did"));
        assertEquals("unique-1", loaded.getQueryParameter("unique_id"));
        assertEquals("tin", loaded.getQueryParameter("flavor"));
        assertEquals("Feedback", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void loadErrorShowsErrorViewWithNetworkSettings() {
        WebViewActivity activity = open("https://app.example/activity/Activitydetails.html");
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        View errorView = activity.findViewById(R.id.webview_error);
        assertEquals(View.GONE, errorView.getVisibility());

        // Calls the client's error callback directly, as a failed load would.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED",
                shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, errorView.getVisibility());
        // The error view replaces the web view instead of sitting on top of it.
        assertEquals(View.GONE, webView.getVisibility());

        activity.findViewById(R.id.btn_net_setting).performClick();
        // The button opens the system settings screen.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void appLinksOpenTheirScreenAndOtherLinksStayInThePage() {
        WebViewActivity activity = open("https://app.example/activity/Activitydetails.html");
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Returning true means the client handled the link itself, here by starting the detail
        // screen. Returning false leaves other links to load in the page.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://news.newsapp.example/v1/share_article/118/story"));
        assertEquals(NewsDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://app.example/activity/page2.html"));
    }
}

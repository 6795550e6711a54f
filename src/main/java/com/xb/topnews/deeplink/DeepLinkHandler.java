/*
 * Routes inbound and deferred Facebook app links to an in-app screen for a FragmentActivity.
 * checkFacebookDeferredLink first reads any target URL carried by the launching intent, then asks
 * the Facebook SDK for a deferred link asynchronously. Both paths go through openDeepLink, which
 * picks a mapped screen, the article screen, the web view or a generic VIEW intent. The handled
 * flag is shared between them: once openDeepLink has an intent to start, a later deferred callback
 * returns at once, so the same launch does not open a second link.
 */
package com.xb.topnews.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import bolts.AppLinks;

import com.facebook.applinks.AppLinkData;
import com.xb.tin.R;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsDeeplink;
import com.xb.topnews.cache.NetworkUtils;
import com.xb.topnews.net.DeepLinkRouter;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.views.NewsDetailActivity;
import com.xb.topnews.views.WebViewActivity;

public final class DeepLinkHandler {
  public FragmentActivity activity;
  /**
   * Set to true by openDeepLink as soon as it has a non-null intent, even if starting that intent
   * then fails; the deferred callback reads it to skip all work.
   */
  public boolean handled = false;

  public DeepLinkHandler(FragmentActivity activity) {
    this.activity = activity;
  }

  public final void checkFacebookDeferredLink() {
    AppConfig.Setting setting = NewsApplication.getInstance().prefs.getAppSetting();
    final AppConfig.Setting.SDK sdk = setting != null ? setting.getSdk() : null;
    // A missing setting or SDK section counts as enabled; only an explicit false from isFacebookDl
    // skips both the inbound and the deferred lookup.
    if (sdk == null || sdk.isFacebookDl()) {
      Intent intent = activity.getIntent();
      String action = intent.getAction();
      Uri data = intent.getData();
      new StringBuilder("action: ").append(action).append(" data: ").append(data);
      Uri targetUri = AppLinks.getTargetUrlFromInboundIntent(activity, activity.getIntent());
      new StringBuilder("targetUri: ").append(targetUri);
      // Opening the inbound target sets handled, which makes the deferred callback below return
      // early without logging analytics.
      if (targetUri != null)
        openDeepLink(targetUri);
      // Start time captured so the callback can report how long the deferred fetch took, e.g.
      // started at 1000 and fetched at 1350 gives usedMs 350.
      final long currentTimeMillis = System.currentTimeMillis();
      AppLinkData.fetchDeferredAppLinkData(activity,
              activity.getString(R.string.facebook_app_id),
              new AppLinkData.CompletionHandler() {
                @Override
                public final void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                  // Returning here also skips the analytics event, so only fetches not preceded by
                  // an opened link are logged.
                  if (handled)
                    return;
                  long usedMs = System.currentTimeMillis() - currentTimeMillis;
                  AnalyticsDeeplink analyticsDeeplink = new AnalyticsDeeplink(AnalyticsDeeplink.Source.FACEBOOK);
                  analyticsDeeplink.usedMs = usedMs;
                  // Success only records that data came back; a non-null result with a null target
                  // URI is still a success, with an empty deepLink, and opens nothing.
                  analyticsDeeplink.success = appLinkData != null;
                  analyticsDeeplink.network = NetworkUtils.getNetworkType(NewsApplication.getInstance());

                  if (appLinkData != null) {
                    Uri uri = appLinkData.getTargetUri();
                    Bundle args = appLinkData.getArgumentBundle();
                    String ref = appLinkData.getRef();
                    Bundle refData = appLinkData.getRefererData();
                    new StringBuilder("uri: ").append(uri).append("\nbundle: ").append(args).append("\n ref: ").append(ref).append(" refData: ").append(refData);
                    analyticsDeeplink.deepLink = uri != null ? uri.toString() : "";
                    if (uri != null) {
                      openDeepLink(uri);
                    }
                  }

                  AnalyticsLogStore.getInstance(NewsApplication.getInstance()).logEvent(analyticsDeeplink);
                  new StringBuilder("onDeferredAppLinkDataFetched:").append(appLinkData).append(" used:").append(usedMs).append("ms");
                }
              });
    }
  }

  /**
   * Resolution order: the router's mapping wins; otherwise http(s) URLs with action=viewpage and a
   * content_id open the article screen, other http(s) URLs open the in-app web view, and any other
   * scheme is handed to the system as ACTION_VIEW.
   */
  final void openDeepLink(Uri uri) {
    Intent intent = DeepLinkRouter.createMapIntent(activity, uri.toString());
    if (intent == null) {
      if (URLUtil.isNetworkUrl(uri.toString())) {
        String action = uri.getQueryParameter("action");
        String contentId = uri.getQueryParameter("content_id");
        if (TextUtils.equals(action, "viewpage") && contentId != null) {
          // A content_id that is not a valid long leaves id at 0, and the article screen is still
          // opened with that id and the full URL; e.g. content_id=abc gives id 0.
          long id = 0;
          try {
            id = Long.parseLong(contentId);
          } catch (NumberFormatException e) {
          }

          intent = NewsDetailActivity.createIntent(activity, id, "", uri.toString());
        } else {
          intent = WebViewActivity.createIntent(activity, uri.toString());
        }
      } else {
        intent = new Intent(Intent.ACTION_VIEW, uri);
      }
    }

    if (intent != null) {
      // Set before starting, so even a launch that throws still suppresses the deferred link; the
      // exception is only logged.
      handled = true;
      try {
        activity.startActivity(intent);
        // Passing 0 for both animations shows the target screen with no transition.
        activity.overridePendingTransition(0, 0);
      } catch (Exception e) {
        Log.e("DeepLink", e.getMessage(), e);
      }
    }
  }
}

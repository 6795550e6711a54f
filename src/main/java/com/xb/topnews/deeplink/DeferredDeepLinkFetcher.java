/*
 * Fetches deferred deep links once per install from two sources, Firebase App Invite and Branch,
 * and turns article links into a sticky NewsEvent. fetchDeferredDeepLinks checks one stored
 * preference per source, where null means not fetched yet, so each source is queried on every call
 * until its callback stores a result. Each callback times the request, fills an AnalyticsDeeplink
 * and hands it to the application's handleDeferredDeeplink. Article links, whether from a Firebase
 * URI via handleDeepLink or from Branch params, end in fetchArticle, which loads the news item and
 * posts it on the default EventBus.
 */
package com.xb.topnews.deeplink;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.internal.LifecycleActivity;
import com.google.android.gms.common.internal.Preconditions;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.analytics.event.AnalyticsDeeplink;
import com.xb.topnews.cache.NetworkUtils;
import com.xb.topnews.event.NewsEvent;
import com.xb.topnews.net.api.NewsApi;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.params.ConfigCallback;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public final class DeferredDeepLinkFetcher {
  /**
   * Held weakly so the fetcher does not keep a finished activity alive; each lookup re-reads it
   * and skips its work if the activity has been collected.
   */
  public WeakReference<FragmentActivity> activityRef;
  /**
   * Built lazily on the first Firebase lookup and reused by later calls on this instance.
   */
  private GoogleApiClient apiClient;

  public DeferredDeepLinkFetcher(FragmentActivity activity) {
    activityRef = new WeakReference<>(activity);
  }

  /**
   * Failures are ignored; on success the event is sticky, so a subscriber that registers after the
   * network call completes still receives the article.
   */
  public static void fetchArticle(long articleId) {
    NewsApi.getNewsDetail(articleId, new ConfigCallback<News>() {
      @Override
      public final void onFailure(int errCode, String errMsg) {
      }

      @Override
      public final void onSuccess(News article) {
        NewsEvent event = new NewsEvent(article);
        // post as a sticky event
        EventBus.getDefault().postSticky(event);
      }
    });
  }

  public final void fetchDeferredDeepLinks() {
    // Stores the Firebase result: null means never fetched, an empty string means fetched with no
    // link, anything else is the link that was found.
    String lastDeepLink = NewsApplication.getInstance().prefs.getString("key.firebase_def_deeplink", null);
    if (lastDeepLink == null) {
      AppConfig.Setting setting = NewsApplication.getInstance().prefs.getAppSetting();
      AppConfig.Setting.SDK sdk = setting != null ? setting.getSdk() : null;
      // As with the other SDK switches, a missing setting or SDK section counts as enabled.
      if (sdk == null || sdk.isFirebaseDl()) {
        final FragmentActivity activity = this.activityRef.get();
        if (activity != null && apiClient == null) {
          // auto-managed client with the App Invite API
          GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity.getApplicationContext());
          LifecycleActivity lifecycleActivity = new LifecycleActivity(activity);
          Preconditions.checkArgument(true, "clientId must be non-negative");
          builder.clientId = 0;
          builder.connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public final void onConnectionFailed(ConnectionResult result) {
              new StringBuilder("onConnectionFailed:").append(result.getErrorMessage());
            }
          };
          builder.lifecycleActivity = lifecycleActivity;

          Api<Object> apiObject = AppInvite.API;
          Preconditions.checkNotNull(apiObject, "Api must not be null");
          // The App Invite API is registered with null options, and the scope lists below receive
          // nothing.
          builder.apis.put(apiObject, null);

          List emptyList = Collections.emptyList();
          builder.impliedScopes.addAll(emptyList);
          builder.scopes.addAll(emptyList);
          apiClient = builder.build();
        }

        final long currentTimeMillis = System.currentTimeMillis();
        AppInvite.AppInviteApi.getInvitation(apiClient, activity).setResultCallback(new ResultCallback() {
          @Override
          public final void onResult(Result pendingResult) {
            AppInviteInvitationResult result = (AppInviteInvitationResult) pendingResult;
            long usedMs = System.currentTimeMillis() - currentTimeMillis;
            AnalyticsDeeplink analyticsDeeplink = new AnalyticsDeeplink(AnalyticsDeeplink.Source.FIREBASE);
            analyticsDeeplink.usedMs = usedMs;
            analyticsDeeplink.success = result.getStatus().isSuccess();
            analyticsDeeplink.network = NetworkUtils.getNetworkType(NewsApplication.getInstance());
            new StringBuilder("onResult:").append(result.getStatus()).append(" used:").append(usedMs).append("ms");

            String deepLink = null;
            if (result.getStatus().isSuccess()) {
              Intent intent = result.getInvitationIntent();
              Bundle bundle;
              // The link sits in a referral bundle extra of the invitation intent; if the intent
              // or the bundle is missing, deepLink stays null.
              if (intent != null && (bundle = intent.getBundleExtra("com.google.android.gms.appinvite.REFERRAL_BUNDLE")) != null) {
                deepLink = bundle.getString("com.google.android.gms.appinvite.DEEP_LINK");
              }
              // Any exception from parsing or routing the link is swallowed, so the analytics and
              // preference updates below still run.
              try {
                handleDeepLink(Uri.parse(deepLink));
              } catch (Exception e) {
              }

              analyticsDeeplink.deepLink = deepLink;
              // Storing the result marks Firebase as fetched, so later calls skip straight to the
              // Branch check.
              NewsApplication.getInstance().prefs.putString("key.firebase_def_deeplink", deepLink);
            } else {
              analyticsDeeplink.deepLink = "";
              NewsApplication.getInstance().prefs.putString("key.firebase_def_deeplink", ""); // 如果没有firebase link,就不再需要重复获取了
            }

            NewsApplication.getInstance().handleDeferredDeeplink(analyticsDeeplink);
          }
        });
      }
    } else {
      new StringBuilder("firebase deferred deep link already fetched: '").append(lastDeepLink).append("'");
    }

    // The same variable is reused for the Branch key; this check runs whatever happened with
    // Firebase, so both sources can be queried in one call.
    lastDeepLink = NewsApplication.getInstance().prefs.getString("key.branch_def_deeplink", null);
    if (lastDeepLink == null) {
      AppConfig.Setting setting = NewsApplication.getInstance().prefs.getAppSetting();
      AppConfig.Setting.SDK sdk = setting != null ? setting.getSdk() : null;
      if (sdk == null || sdk.isBranchDl()) {
        final FragmentActivity branchActivity;
        if ((branchActivity = this.activityRef.get()) != null) {
          Branch branch = Branch.getInstance();
          final long currentTimeMillis = System.currentTimeMillis();
          // initSession is given the activity's intent data and the activity itself; the listener
          // runs once Branch finishes, and the timing starts just before the call.
          branch.initSession(new io.branch.referral.Branch.BranchReferralInitListener() {
            @Override
            public final void onInitFinished(JSONObject referringParams, BranchError error) {
              long usedMs = System.currentTimeMillis() - currentTimeMillis;
              AnalyticsDeeplink analyticsDeeplink = new AnalyticsDeeplink(AnalyticsDeeplink.Source.BRANCH);
              analyticsDeeplink.usedMs = usedMs;
              // A Branch error makes success false and supplies the message; on success msg is an
              // empty string.
              analyticsDeeplink.success = error == null;
              analyticsDeeplink.msg = error != null ? error.getMessage() : "";
              analyticsDeeplink.network = NetworkUtils.getNetworkType(NewsApplication.getInstance());
              String referringJson = referringParams.toString();
              // The raw referring params are attached as parsed JSON; a parse failure is printed
              // and leaves data unset but does not stop the callback.
              try {
                analyticsDeeplink.data = new JsonParser().parse(referringJson);
              } catch (Exception e) {
                e.printStackTrace();
              }

              if (error == null) {
                new StringBuilder("Branch: onInitFinished:").append(referringParams).append(" used:").append(usedMs).append("ms");
                // Only a successful init marks Branch as fetched, so after an error the next call
                // asks Branch again.
                NewsApplication.getInstance().prefs.putString("key.branch_def_deeplink", referringJson);
                if (TextUtils.equals(referringParams.optString("action"), "viewpage")) {
                  String contentId = referringParams.optString("content_id");
                  String url = referringParams.optString("url");
                  if (contentId != null && url != null) {
                    try {
                      // For example, content_id "123" fetches article 123, while a missing id
                      // (optString gives "") makes parseLong throw, which is ignored, so no
                      // article is fetched.
                      fetchArticle(Long.parseLong(contentId));
                    } catch (NumberFormatException e) {
                    }
                  }
                }
              } else {
                new StringBuilder("Branch: ").append(error.getMessage()).append(" used:").append(usedMs).append("ms");
              }
              // Called on both success and error, so every completed Branch init reports exactly
              // one analytics event.
              NewsApplication.getInstance().handleDeferredDeeplink(analyticsDeeplink);
            }
          }, branchActivity.getIntent().getData(), branchActivity);
        }
      }
    } else {
      new StringBuilder("branch deferred deep link already fetched: '").append(lastDeepLink).append("'");
    }
  }

  public static void handleDeepLink(Uri uri) {
    if (TextUtils.equals(uri.getScheme(), "vntopnews")) {
      if (TextUtils.equals(uri.getHost(), "article")) {
        String contentId = uri.getQueryParameter("content_id");
        try {
          // A missing content_id gives null, and parseLong(null) throws NumberFormatException,
          // which is caught here, so nothing is fetched.
          fetchArticle(Long.parseLong(contentId));
        } catch (NumberFormatException e) {
        }
      }
    } else if (URLUtil.isNetworkUrl(uri.toString())) {
      String action = uri.getQueryParameter("action");
      String contentId = uri.getQueryParameter("content_id");
      if (TextUtils.equals(action, "viewpage") && contentId != null) {
        try {
          fetchArticle(Long.parseLong(contentId));
        } catch (NumberFormatException e) {
        }
      }
    }
  }
}

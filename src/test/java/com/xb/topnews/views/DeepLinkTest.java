/*
 * Checks how MainActivity routes vntopnews links. Each test hands it an ACTION_VIEW intent or a
 * stored deferred link, then inspects the next activity it starts or the home feed it loads. The
 * route is read from the shadow's queue of started activities, so a link that opens nothing shows
 * up as null.
 */
package com.xb.topnews.views;

import static com.xb.topnews.NewsServerRule.await;
import static com.xb.topnews.views.MainActivityTest.page;
import static com.xb.topnews.views.MainActivityTest.storeChannels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xb.topnews.NewsServerRule;
import com.xb.topnews.deeplink.DeferredDeepLinkFetcher;
import com.xb.topnews.views.comment.CommentDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /** The screen a vntopnews link opens, as Android hands it to the activity that takes the scheme. */
    private static Intent open(String link) {
        // Setting the class explicitly delivers the link to MainActivity. The next started
        // activity is the screen the link routes to, or null when none was opened.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void eachKnownLinkOpensItsScreen() {
        // The url parameter is percent-encoded in the link and must arrive decoded in extra.link.
        Intent article = open("vntopnews://article/x?content_id=104&url=https%3A%2F%2Fnews.newsapp.example%2Fa");
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(104, article.getLongExtra("extra.content_id", 0));
        assertEquals("https://news.newsapp.example/a", article.getStringExtra("extra.link"));

        Intent comment = open("vntopnews://comment/x?content_id=101&comment_id=3");
        assertEquals(CommentDetailActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(3, comment.getLongExtra("extra.comment_id", 0));

        assertEquals(CollectionsActivity.class.getName(), open("vntopnews://collection").getComponent().getClassName());
        assertEquals(HistoryActivity.class.getName(), open("vntopnews://history/").getComponent().getClassName());
        Intent settings = open("vntopnews://settings");
        // The settings link yields no screen class, only an intent carrying the show_settings
        // action.
        assertEquals("com.xb.topnews.action.show_settings", settings.getAction());
        assertNull(open("vntopnews://unknown/1"));
    }

    @Test
    public void anAppLinkOpensOneScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("vntopnews://article/x?content_id=104"));
        Bundle appLinkData = new Bundle();
        // Both the URI and the app-link data point at article 104. The second assertion proves
        // that only one screen was started for them.
        appLinkData.putString("target_url", "https://news.newsapp.example/v1/share_article/104/story");
        view.putExtra("al_applink_data", appLinkData).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
        assertEquals(NewsDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deferredLinkNewsReachesTheTopOfTheFeed() throws Exception {
        storeChannels(SplashActivity.createHomeChannel(RuntimeEnvironment.getApplication()));
        // The deferred link is handed over before MainActivity exists, so the home page must pick
        // it up when it loads.
        DeferredDeepLinkFetcher.handleDeepLink(Uri.parse("vntopnews://article?content_id=103"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NewsListFragment home = page(main, 0);
        // Each poll runs NewsServerRule.runFor for 100 ms so queued loads progress. Polling
        // continues until the home list holds more than six items, and the linked article must
        // then be first.
        await(() -> {
            NewsServerRule.runFor(Duration.ofMillis(100));
            return home.newses.size() > 6;
        });
        assertEquals(103, home.newses.get(0).getContentId());
    }
}

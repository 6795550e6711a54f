/*
 * Tests the HTTP client path. A comment post that is answered with error code 1034 reaches
 * onFailure with that code and message, and one that gets no answer reaches it with -1. route is
 * expected to send requests to the rule's local server while developer mode is ticked, and to
 * leave URLs unchanged once it is unticked.
 */
package com.xb.topnews.net.params;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xb.topnews.NewsServerRule;
import com.xb.topnews.developer.DeveloperActivity;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.api.CommentApi;
import com.xb.topnews.net.bean.Comment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * Slot 0 holds the outcome: null while waiting, 0 on success, or the failure code. Slot 1
     * holds the failure message.
     */
    private final Object[] failure = new Object[2];

    private void postComment() throws Exception {
        // Reset so the wait below sees only this call's outcome.
        failure[0] = null;
        CommentApi.postComment(101, "Hello", new ConfigCallback<Comment>() {
            @Override
            public void onSuccess(Comment result) {
                failure[0] = 0;
            }

            @Override
            public void onFailure(int code, String msg) {
                failure[0] = code;
                failure[1] = msg;
            }
        });
        await(() -> failure[0] != null);
    }

    @Test
    public void failureCodeOrNoAnswerReachesTheCallback() throws Exception {
        postComment();
        // The rule's server is expected to refuse a comment post with code 1034 and this message.
        assertEquals(1034, failure[0]);
        assertEquals("Please log in", failure[1]);

        // With the server stopped, the post gets no answer and the code is -1.
        rule.server.stop();
        postComment();
        assertEquals(-1, failure[0]);
    }

    @Test
    public void developerServerIsUsedWhileDeveloperModeIsTicked() throws Exception {
        String url = "https://log.newsapp.example/v1/report/click?cid=2";
        // route keeps the path and query but swaps the scheme, host and port for the local
        // server's.
        assertEquals("http://127.0.0.1:" + rule.server.getPort() + "/v1/report/click?cid=2", HttpClient.route(url));
        ActionReporter.reportClick("2", 101, 1, ActionReporter.ClickSource.LIST);
        await(() -> rule.server.received("/v1/report/click").size() == 1);
        // The reported content id arrives in the request body as content_id.
        assertEquals(101, rule.server.received("/v1/report/click").get(0).get("content_id").getAsLong());

        // Unticking "Developer mode" sends requests to the app's own hosts again.
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is the developer mode row, and clicking it unticks the option.
        shadowOf(developer.getListView()).performItemClick(0);
        assertFalse(DeveloperActivity.isDeveloperMode(developer));
        assertEquals(url, HttpClient.route(url));
    }
}

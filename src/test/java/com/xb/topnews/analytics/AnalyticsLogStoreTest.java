/*
 * Checks that a logged push event is uploaded to /v1/log and leaves the Analytics cache folder
 * empty, and that while the server is stopped the event instead stays on disk in upload_0.txt.
 */
package com.xb.topnews.analytics;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xb.topnews.NewsServerRule;
import com.xb.topnews.analytics.event.AnalyticsPush;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLogStoreTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    /**
     * A received FIREBASE push; the first assertion expects these to appear in the uploaded JSON
     * as source "1" and action "1".
     */
    private static AnalyticsPush push(String msgId) {
        AnalyticsPush event = new AnalyticsPush(AnalyticsPush.PushSource.FIREBASE);
        event.action = AnalyticsPush.PushAction.RECEIVED;
        event.msgId = msgId;
        return event;
    }

    @Test
    public void eventIsUploadedAndKeptUntilAGoodAnswer() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Analytics");
        AnalyticsLogStore store = AnalyticsLogStore.getInstance(RuntimeEnvironment.getApplication());

        store.logEventAndUpload(push("m1"));
        // An empty folder shows the stored lines were removed once the upload succeeded.
        await(() -> rule.server.received("/v1/log").size() == 1 && dir.list().length == 0);
        String lines = rule.server.received("/v1/log").get(0).get("lines").getAsString();
        assertTrue(lines, lines.contains("\"push\":{\"source\":\"1\",\"action\":\"1\"") && lines.contains("\"msg_id\":\"m1\""));

        // With no server, the upload fails, so the event must stay in the file and the received
        // count must stay at one.
        rule.server.stop();
        store.logEventAndUpload(push("m2"));
        File upload = new File(dir, "upload_0.txt");
        await(() -> upload.exists() && dir.list().length == 1);
        // The file holds the event's JSON text, so the m2 id can be found in it.
        assertTrue(new String(java.nio.file.Files.readAllBytes(upload.toPath())).contains("\"msg_id\":\"m2\""));
        assertEquals(1, rule.server.received("/v1/log").size());
    }
}

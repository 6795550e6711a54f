/*
 * Tests how MyFirebaseMessagingService handles pushes, each built from key and value pairs. A news
 * push while the app is ready opens NoticNewsActivity, whose dialog opens the news. A video news
 * push posts a notification whose tap opens MainActivity, which starts the player. Any other push
 * posts a notification that opens its link and logs its dismissal. Logged actions are read back
 * from the /v1/log uploads the rule's server received, and a token refresh is checked against
 * /v1/device_info.
 */
package com.xb.topnews.fcm;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.NewsServerRule;
import com.xb.topnews.net.bean.News;
import com.xb.topnews.net.bean.NoticMsg;
import com.xb.topnews.views.MainActivity;
import com.xb.topnews.views.NewsDetailActivity;
import com.xb.topnews.views.NoticNewsActivity;
import com.xb.topnews.views.VideoPlayerActivity;
import com.xb.topnews.views.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * data must hold keys and values in turn; every push builds a fresh service through create
     * before delivering the message.
     */
    private static void push(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    /** The pushes logged so far: each line of the uploaded logs. */
    private String uploadedLogs() {
        // Joins the lines field of every upload with newlines, so one contains check covers all
        // uploads so far.
        StringBuilder logs = new StringBuilder();
        for (com.google.gson.JsonObject upload : rule.server.received("/v1/log")) {
            logs.append(upload.get("lines").getAsString()).append('\n');
        }
        return logs.toString();
    }

    @Test
    public void newsPushWhileRunningOpensNoticeDialogThenTheNews() throws Exception {
        // The test expects a ready app to show the news push on screen rather than in the
        // notification tray.
        NewsApplication.getInstance().ready = true;
        // item_type "0" with content_id 104; the video test uses item_type "5".
        push("msg_id", "p1", "title", "Breaking", "text", "The bridge reopens", "type", "1",
                "news", "{\"content_id\":104,\"item_type\":\"0\"}");
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticNewsActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());

        NoticNewsActivity activity = Robolectric.buildActivity(NoticNewsActivity.class, notice).setup().get();
        // The notice is the most recent dialog created, an AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the click runs here, before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The content id reaches NewsDetailActivity as a long extra.
        assertEquals(104, news.getLongExtra("extra.content_id", 0));
        // The upload comes after the click, so the check waits for the p1 line.
        await(() -> uploadedLogs().contains("\"msg_id\":\"p1\""));
    }

    @Test
    public void aVideoPushOpensThePlayerWithItsNews() throws Exception {
        // content_id 103 with item_type "5" is expected to lead to VideoPlayerActivity.
        push("msg_id", "p3", "title", "Watch", "text", "Street food", "type", "1",
                "news", "{\"content_id\":103,\"item_type\":\"5\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The content intent is a PendingIntent; its shadow gives back the wrapped Intent, which
        // is used as a user tap would be.
        Intent tap = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        final Intent[] player = new Intent[1];
        // MainActivity starts the player only after setup returns, so the test waits for the
        // started intent rather than reading it at once.
        await(() -> (player[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(VideoPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        // The whole News parcel travels in extra.news.
        assertEquals(103, ((News) player[0].getParcelableExtra("extra.news")).getContentId());
    }

    @Test
    public void otherPushPostsNotificationThatOpensMainAndLogsDismissal() throws Exception {
        // No type and no news, only a link.
        push("msg_id", "p2", "title", "Weekend", "text", "Markets open late", "link", "https://m.newsapp.example/weekend");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Weekend", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Here the link activity is already started during setup, so it can be read at once.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());

        // The delete intent carries the push as a NoticMsg; handing it to
        // NotificationDeleteReceiver is what the system does when the user swipes the notification
        // away.
        Intent dismissed = shadowOf(notification.deleteIntent).getSavedIntent();
        assertEquals("p2", ((NoticMsg) dismissed.getParcelableExtra("extra.notic_msg")).getMsgId());
        new NotificationDeleteReceiver().onReceive(app, dismissed);
        // received ("1"), opened ("2") and removed ("3")
        await(() -> uploadedLogs().contains("\"action\":\"1\"") && uploadedLogs().contains("\"action\":\"2\"")
                && uploadedLogs().contains("\"action\":\"3\""));
        // At least one logged line names p2.
        assertTrue(uploadedLogs().contains("\"msg_id\":\"p2\""));
    }

    @Test
    public void tokenRefreshSendsDeviceInfoWithThePushToken() throws Exception {
        // The instance id service is built and its refresh callback called directly.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        await(() -> rule.server.received("/v1/device_info").size() == 1);
        // The token sent as user_push_id must equal the one Firebase reports now.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), rule.server.received("/v1/device_info").get(0)
                .getAsJsonObject("device").get("user_push_id").getAsString());
        // The subscription to topic "all" is checked through FirebaseMessaging's topics.
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all"));
    }
}

/*
 * Handles incoming Firebase messages. Every message is first logged as a RECEIVED push analytics
 * event. A non-empty data payload becomes a NoticMsg, which opens NoticNewsActivity directly when
 * the app is started and the message is NEWS with news attached; otherwise it is posted as a
 * system notification. Tapping that notification opens MainActivity, and dismissing it broadcasts
 * to NotificationDeleteReceiver. On OPPO devices with the keep-live setting on and the
 * application's ready flag false, which DaemonFakeService clears when the task is removed, it also
 * launches EmptyActivity.
 */
package com.xb.topnews.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.xb.tin.R;
import com.xb.topnews.EmptyActivity;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsPush;
import com.xb.topnews.cache.NetworkUtils;
import com.xb.topnews.net.params.GsonHolder;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.bean.NoticMsg;
import com.xb.topnews.views.MainActivity;
import com.xb.topnews.views.NoticNewsActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {

        // Takes the message id from "google.message_id" and falls back to "message_id" when that
        // key is absent.
        StringBuilder builder = new StringBuilder("Message Id: ");
        String messageId = remoteMessage.bundle.getString("google.message_id");
        builder.append(messageId == null
                ? remoteMessage.bundle.getString("message_id")
                : messageId);
        new StringBuilder("From: ").append(remoteMessage.bundle.getString("from"));

        // Logged before the payload check, so messages without data are counted too; msgId stays
        // null when the data has no "msg_id".
        AnalyticsPush event = new AnalyticsPush(AnalyticsPush.PushSource.FIREBASE);
        event.network = NetworkUtils.getNetworkType(this);
        event.action = AnalyticsPush.PushAction.RECEIVED;
        event.appOpened = NewsApplication.getInstance().isStarted();
        if (remoteMessage.getData() != null) {
            event.msgId = remoteMessage.getData().get("msg_id");
        }
        AnalyticsLogStore.getInstance(getApplicationContext())
                .logEventAndUpload(event);


        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            new StringBuilder("Message data payload: ").append(remoteMessage.getData());
            Map<String, String> map = remoteMessage.getData();
            NoticMsg noticMsg = new NoticMsg();
            noticMsg.setMsgId(map.get("msg_id"));
            noticMsg.setTitle(map.get("title"));
            noticMsg.setText(map.get("text"));
            noticMsg.setLink(map.get("link"));
            // malformed values are left unset
            try {
                noticMsg.setMsgType(GsonHolder.gson.fromJson(map.get("type"), NoticMsg.MsgType.class));
            } catch (Exception e) {
            }
            try {
                noticMsg.setNoticNews(GsonHolder.gson.fromJson(map.get("news"), NoticMsg.NoticNews.class));
            } catch (Exception e) {
            }


            // A direct launch needs all three conditions; any message failing one of them, for
            // example a NEWS message whose "news" JSON failed to parse, takes the notification
            // path.
            if (NewsApplication.getInstance().isStarted()
                    && NoticMsg.MsgType.NEWS == noticMsg.getMsgType()
                    && noticMsg.getNoticNews() != null) {
                Intent intent = NoticNewsActivity.newIntent(this, noticMsg);
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = MainActivity.createNoticIntent(this, noticMsg);
                // The request code comes from the clock unless news is attached; the content id is
                // cast to int, so 4294967297 becomes 1.
                int id = (int) System.currentTimeMillis();
                if (noticMsg.getNoticNews() != null) {
                    id = (int) noticMsg.getNoticNews().getContentId();
                }
                PendingIntent pendingIntent = PendingIntent.getActivity(this, id /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT);

                // The dismissal broadcast carries the NoticMsg so the receiver can report which
                // message was removed.
                Intent deleteIntent = new Intent(this, NotificationDeleteReceiver.class);
                deleteIntent.putExtra("extra.notic_msg", noticMsg);
                // Uses id + 1 as the request code for the delete broadcast; FLAG_ONE_SHOT lets
                // each PendingIntent be sent once.
                PendingIntent deletePendingIntent = PendingIntent.getBroadcast(this, id + 1 /* Request code */, deleteIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                // Uses the silhouette icon from Lollipop (API 21) onward and the regular icon
                // before it.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                        .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                ? R.mipmap.ic_notification_silhouette
                                : R.mipmap.ic_notification);
                // large icon
                notificationBuilder.setLargeIcon(bitmap);
                notificationBuilder = notificationBuilder
                         .setContentTitle(noticMsg.getTitle())
                                .setContentText(noticMsg.getText())
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(noticMsg.getText()));
                // priority
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                notificationBuilder = notificationBuilder
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDeleteIntent(deletePendingIntent);
                // tap action
                notificationBuilder.setContentIntent(pendingIntent);

                // The clock-based id gives each message its own notification instead of replacing
                // the previous one.
                int notificationId = (int) System.currentTimeMillis();
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId /* ID of notification */, notificationBuilder.build());

                AppConfig.Setting setting = NewsApplication.getInstance().prefs.getAppSetting();
                boolean keepAlive = setting != null && setting.isKeepLive();
                // Lowercases the manufacturer before comparing it to "oppo"; a null manufacturer
                // is passed as null, which TextUtils.equals treats as unequal.
                if (keepAlive
                        && TextUtils.equals(Build.MANUFACTURER != null
                                ? Build.MANUFACTURER.toLowerCase() : Build.MANUFACTURER,
                                MANUFACTURER_OPPO)
                        && !NewsApplication.getInstance().ready) {
                    Intent emptyIntent = new Intent(this, EmptyActivity.class);
                    emptyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emptyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(emptyIntent);
                }
            }
        }

    }


    /**
     * Lowercase on purpose, because it is compared with the lowercased Build.MANUFACTURER.
     */
    private static final String MANUFACTURER_OPPO = "oppo";
}

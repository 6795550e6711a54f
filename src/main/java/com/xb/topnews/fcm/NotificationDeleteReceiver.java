/*
 * Receives the broadcast sent when a push notification from MyFirebaseMessagingService is
 * dismissed. It reads the NoticMsg parcelled under "extra.notic_msg" and logs a REMOVE analytics
 * event with that message's id; an intent without the extra logs nothing.
 */
package com.xb.topnews.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xb.topnews.NewsApplication;
import com.xb.topnews.analytics.AnalyticsLogStore;
import com.xb.topnews.analytics.event.AnalyticsPush;
import com.xb.topnews.cache.NetworkUtils;
import com.xb.topnews.net.bean.NoticMsg;

public class NotificationDeleteReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        NoticMsg noticMsg = intent.getParcelableExtra("extra.notic_msg");
        if (noticMsg != null) {
            noticMsg.getMsgId();
        }
        if (noticMsg != null) {
            AnalyticsPush event = new AnalyticsPush(AnalyticsPush.PushSource.FIREBASE);
            event.network = NetworkUtils.getNetworkType(context);
            event.action = AnalyticsPush.PushAction.REMOVE;
            // Reports whether the app is started at the moment of dismissal, not when the message
            // arrived.
            event.appOpened = NewsApplication.getInstance().isStarted();
            event.msgId = noticMsg.getMsgId();
            AnalyticsLogStore.getInstance(context.getApplicationContext())
                    .logEventAndUpload(event);
        }
    }
}

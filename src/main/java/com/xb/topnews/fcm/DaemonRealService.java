/*
 * A started service that can promote itself to the foreground and offers no binding.
 */
package com.xb.topnews.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * The keep-alive service. Started by DaemonFakeService with "action.start", it takes over the
 * foreground notification id 1111 and asks to be restarted when killed.
 */
public class DaemonRealService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other intent, or the null intent delivered after a sticky restart, leaves the
        // service started but not in the foreground.
        if (intent != null && "action.start".equals(intent.getAction())) {
            startForeground(1111, new NotificationCompat.Builder(this).setAutoCancel(true).build());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }
}

/*
 * Foreground service that, when created, posts a foreground notification with id 1111 and starts
 * DaemonRealService with action "action.start"; any exception there makes it stop itself. Removing
 * the app's task clears NewsApplication's ready flag, which MyFirebaseMessagingService checks
 * before launching EmptyActivity. Binding is not supported, since onBind returns null.
 */
package com.xb.topnews.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.xb.topnews.NewsApplication;

public class DaemonFakeService extends Service {

    private static final String TAG = DaemonFakeService.class.getSimpleName();

    @Override
    public void onCreate() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setAutoCancel(true);
        try {
            startForeground(1111, notificationBuilder.build());
            Intent intent = new Intent(this, DaemonRealService.class);
            intent.setAction("action.start");
            startService(intent);

        } catch (Exception e) {
            stopSelf();
            e.getMessage();
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification posted in onCreate.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        NewsApplication.getInstance().ready = false;

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

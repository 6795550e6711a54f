/*
 * Stand-in for Firebase's FirebaseInstanceIdService (not served). onTokenRefresh is the hook the
 * project overrides; nothing calls it but a test. Creating the service gives FirebaseInstanceId
 * the application context that keeps the token.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // Firebase's getToken does not wait for this service, but this stub's getToken gives null
        // until the service is created.
        FirebaseInstanceId.getInstance().context = getApplicationContext();
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

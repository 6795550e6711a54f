/*
 * When Firebase issues a new instance token, subscribes to the "all" topic and reports the token
 * as the device's push id through ActionReporter.updateDeviceInfo, sending an empty string when
 * the token is null.
 */
package com.xb.topnews.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.xb.topnews.net.api.ActionReporter;
import com.xb.topnews.net.bean.DeviceInfo;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setUserPushId(refreshedToken == null ? "" : refreshedToken);
        ActionReporter.updateDeviceInfo(deviceInfo, null);
    }
}

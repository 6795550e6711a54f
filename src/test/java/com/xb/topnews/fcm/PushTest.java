package com.xb.topnews.fcm;

import static com.xb.topnews.NewsServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.xb.topnews.NewsServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public NewsServerRule rule = new NewsServerRule();

    @Test
    public void tokenRefreshSendsDeviceInfoWithThePushToken() throws Exception {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        await(() -> rule.server.received("/v1/device_info").size() == 1);
        assertEquals(FirebaseInstanceId.a().b(), rule.server.received("/v1/device_info").get(0)
                .getAsJsonObject("device").get("user_push_id").getAsString());
        assertTrue(FirebaseMessaging.a().topics.contains("all"));
    }
}

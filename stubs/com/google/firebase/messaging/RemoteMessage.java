/*
 * Stand-in for Firebase Messaging's RemoteMessage (not served), built from the Bundle a push
 * carries. Field b = that Bundle; a() = getData(): its String entries other than the message's
 * own "from", "message_id" and "google.*" keys.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public final Bundle b;

    public RemoteMessage(Bundle bundle) {
        b = bundle;
    }

    public Map<String, String> a() {
        Map<String, String> data = new HashMap<>();
        for (String key : b.keySet()) {
            Object value = b.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("message_id")
                    && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }
}

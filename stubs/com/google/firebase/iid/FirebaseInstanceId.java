/*
 * Stand-in for Firebase's FirebaseInstanceId (not served). getToken() gives a random token made
 * once per install and kept in SharedPreferences, or null while no FirebaseInstanceIdService has
 * been created (no application context yet).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    Context context;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // This token is made on the device, whereas a real Firebase token is issued by
            // Firebase's servers.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}

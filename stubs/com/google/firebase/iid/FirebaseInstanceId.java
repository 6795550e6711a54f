/*
 * Stand-in for Firebase's FirebaseInstanceId (not served). a() = getInstance(); b() = getToken():
 * a random token made once per install and kept in SharedPreferences, or null while no
 * FirebaseInstanceIdService has been created (no application context yet).
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    Context context;

    public static FirebaseInstanceId a() {
        return instance;
    }

    public String b() {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}

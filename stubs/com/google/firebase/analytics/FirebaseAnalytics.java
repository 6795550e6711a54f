/*
 * Stand-in for FirebaseAnalytics (not served): getInstance(context) gives the one instance, whose
 * logEvent only keeps the events in events.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public final List<Pair<String, Bundle>> events = new ArrayList<>();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Firebase's logEvent instead sends the event on to Google Analytics.
        events.add(new Pair<>(name, params));
    }
}

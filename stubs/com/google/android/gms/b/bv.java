/*
 * Stand-in for the Firebase Analytics measurement singleton (not served) under its shrunk name:
 * a(context) gives the one instance; field g is the analytics object whose a(name, params) =
 * logEvent, which only keeps the events in g.events.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class bv {
    private static final bv instance = new bv();

    public final Analytics g = new Analytics();

    public static bv a(Context context) {
        return instance;
    }

    public static final class Analytics {
        public final List<Pair<String, Bundle>> events = new ArrayList<>();

        public void a(String name, Bundle params) {
            events.add(new Pair<>(name, params));
        }
    }
}

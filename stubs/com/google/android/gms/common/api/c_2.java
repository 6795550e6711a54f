/*
 * Stand-in for Play services' GoogleApiClient (not served) under its shrunk name. There are no
 * Play services: the client built by the Builder (a_2) does nothing. The Builder's fields are
 * the ones the project sets: a, b = scopes, c = APIs, d = the auto-manage activity, e = the
 * client id, f = the connection-failed listener (c_3, onConnectionFailed = a).
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.b.s;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class c_2 {

    public static final class a_2 {
        public final Set<Object> a = new HashSet<>();
        public final Set<Object> b = new HashSet<>();
        public final Map<com.google.android.gms.common.api.a_2<?>, Object> c = new HashMap<>();
        public s d;
        public int e;
        public c_3 f;

        public a_2(Context context) {
        }

        public c_2 b() {
            return new c_2();
        }
    }

    public interface c_3 {
        void a(com.google.android.gms.common.a_2 result);
    }
}

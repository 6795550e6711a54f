/*
 * Stand-in for Play services' GoogleApiClient (not served). There are no Play services: the client
 * built by the Builder does nothing. The Builder's fields are the ones the project sets.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleApiClient {

    public static final class Builder {
        public final Set<Object> scopes = new HashSet<>();
        public final Set<Object> impliedScopes = new HashSet<>();
        public final Map<Api<?>, Object> apis = new HashMap<>();
        public LifecycleActivity lifecycleActivity;
        public int clientId;
        public OnConnectionFailedListener connectionFailedListener;

        public Builder(Context context) {
        }

        /**
         * build ignores every field set on the Builder, and the client it makes has no connect or
         * disconnect as in Play services.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}

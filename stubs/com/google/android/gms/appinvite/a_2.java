/*
 * Stand-in for Play services' AppInvite (not served) under its shrunk name: b = the API, c = the
 * AppInviteApi. There are no app invites: c.a(client, activity) = getInvitation gives a pending
 * result that hands its callback an unsuccessful invitation result (c_2) on the main thread.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.f;
import com.google.android.gms.common.api.g;

public final class a_2 {
    public static final com.google.android.gms.common.api.a_2<Object> b = new com.google.android.gms.common.api.a_2<>();
    public static final AppInviteApi c = new AppInviteApi();

    public static final class AppInviteApi {

        public PendingResult a(com.google.android.gms.common.api.c_2 client, Activity activity) {
            return new PendingResult(new c_2());
        }
    }

    public static final class PendingResult {
        private final f result;

        PendingResult(f result) {
            this.result = result;
        }

        public void a(final g callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.a(result);
                }
            });
        }
    }
}

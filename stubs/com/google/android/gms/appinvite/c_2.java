/*
 * Stand-in for Play services' AppInviteInvitationResult (not served) under its shrunk name, always
 * unsuccessful: a() = getStatus(), whose b() = isSuccess() is false; b() = getInvitationIntent(),
 * null.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.f;

public final class c_2 implements f {

    public Status a() {
        return new Status();
    }

    public Intent b() {
        return null;
    }

    public static final class Status {

        public boolean b() {
            return false;
        }
    }
}

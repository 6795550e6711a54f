/*
 * Stand-in for Play services' AppInviteInvitationResult (not served), always unsuccessful: its
 * status is not a success and it has no invitation intent.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class AppInviteInvitationResult implements Result {

    public Status getStatus() {
        return new Status();
    }

    public Intent getInvitationIntent() {
        return null;
    }
}

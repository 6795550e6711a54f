/*
 * Stand-in for Play services' AppInviteApi (not served). There are no app invites: getInvitation
 * gives a pending result that hands its callback an unsuccessful invitation result
 * (AppInviteInvitationResult) on the main thread.
 */
package com.google.android.gms.appinvite;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class AppInviteApi {

    public PendingResult getInvitation(GoogleApiClient client, Activity activity) {
        return new PendingResult(new AppInviteInvitationResult());
    }
}

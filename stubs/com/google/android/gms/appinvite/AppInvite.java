/*
 * Stand-in for Play services' AppInvite (not served): API names the API for a client, AppInviteApi
 * is the AppInviteApi. There are no app invites (see AppInviteApi).
 */
package com.google.android.gms.appinvite;

import com.google.android.gms.common.api.Api;

public final class AppInvite {
    public static final Api<Object> API = new Api<>();
    public static final AppInviteApi AppInviteApi = new AppInviteApi();
}

/*
 * Bridge: bolts' AppLinks (bolts-applinks) under the shrunk name the project calls it by.
 * a(Context, Intent) = getTargetUrlFromInboundIntent: the "target_url" of the App Links
 * "al_applink_data" bundle the intent carries, or null.
 */
package a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

public final class c_2 {

    public static Uri a(Context context, Intent intent) {
        return AppLinks.getTargetUrlFromInboundIntent(context, intent);
    }
}

/*
 * Bridge: bolts' AppLinks (not on the class path) under the shrunk name the project calls it by,
 * over the framework Intent. a(Context, Intent) = getTargetUrlFromInboundIntent: the "target_url"
 * of the App Links "al_applink_data" bundle the intent carries, or null.
 */
package a;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public final class c_2 {

    public static Uri a(Context context, Intent intent) {
        Bundle appLinkData = intent.getBundleExtra("al_applink_data");
        if (appLinkData == null) {
            return null;
        }
        String targetUrl = appLinkData.getString("target_url");
        return targetUrl != null ? Uri.parse(targetUrl) : null;
    }
}

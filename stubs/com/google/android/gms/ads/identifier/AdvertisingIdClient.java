/*
 * Stand-in for Play services' AdvertisingIdClient (not served). There is no advertising id:
 * getAdvertisingIdInfo throws the not-available exception (common.e_2), as it does on a device
 * without Google Play services.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.d_2;
import com.google.android.gms.common.e_2;

import java.io.IOException;

public final class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException, e_2, d_2 {
        throw new e_2();
    }

    public static final class Info {

        public String getId() {
            return null;
        }
    }
}

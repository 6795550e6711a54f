/*
 * Stand-in for Play services' AdvertisingIdClient (not served). There is no advertising id:
 * getAdvertisingIdInfo throws GooglePlayServicesNotAvailableException, as it does on a device
 * without Google Play services.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        throw new GooglePlayServicesNotAvailableException();
    }

    public static final class Info {

        public String getId() {
            return null;
        }
    }
}

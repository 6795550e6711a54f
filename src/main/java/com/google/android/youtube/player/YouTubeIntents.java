/*
 * Looks up the version name of the YouTube app build that suits the device, using the isTv and
 * isGoogleTv checks on the package manager to choose the TV build, the Google TV build or the
 * phone build. It then reads that one package's PackageInfo, so it never falls back to another
 * build when the chosen one is absent.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.youtube.player.internal.DeviceFeatures;

public final class YouTubeIntents {
    
    /**
     * Returns null when the chosen package is not installed.
     */
    public static String getInstalledYouTubeVersionName(Context context) 
    {
        try
        {
            String packageName;
        	PackageInfo packageInfo;
            // Checks run in this order, so when both isTv and isGoogleTv hold, the tv package is picked.
            if(DeviceFeatures.isTv(context.getPackageManager()))
                packageName = "com.google.android.youtube.tv";
            else
            if(DeviceFeatures.isGoogleTv(context.getPackageManager()))
                packageName = "com.google.android.youtube.googletv";
            else
                packageName = "com.google.android.youtube";
            // Flags 0 asks for no extra sections, since only versionName is read. A missing
            // package throws NameNotFoundException, which the catch below turns into the null
            // return.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			return packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // app not installed: no version name
        }
        return null;
    }
}

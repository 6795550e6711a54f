package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.youtube.player.internal.DeviceFeatures;

public final class YouTubeIntents {
    
    /**
     * Returns null when the chosen package is not installed.
     */
    public static String getInstalledYouTubeVersionName(Context paramContext) 
    {
        try
        {
            String s;
        	PackageInfo pkginfo;
            // Checks run in this order, so when both isTv and isGoogleTv hold, the tv package is picked.
            if(DeviceFeatures.isTv(paramContext.getPackageManager()))
                s = "com.google.android.youtube.tv";
            else
            if(DeviceFeatures.isGoogleTv(paramContext.getPackageManager()))
                s = "com.google.android.youtube.googletv";
            else
                s = "com.google.android.youtube";
            pkginfo = paramContext.getPackageManager().getPackageInfo(s, 0);
			return pkginfo.versionName;
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            // app not installed: no version name
        }
        return null;
    }
}

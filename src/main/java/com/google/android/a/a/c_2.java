package com.google.android.a.a;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.a.a.a.aa;

public final class c_2 {
    
    /**
     * Returns null when the chosen package is not installed.
     */
    public static String a(Context paramContext) 
    {
        try
        {
            String s;
        	PackageInfo pkginfo;
            // Checks run in this order, so when both aa.b and aa.a hold, the tv package is picked.
            if(aa.b(paramContext.getPackageManager()))
                s = "com.google.android.youtube.tv";
            else
            if(aa.a(paramContext.getPackageManager()))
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

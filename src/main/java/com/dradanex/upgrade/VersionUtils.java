package com.dradanex.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Comparator;

public final class VersionUtils {
    public static int compareVersions(String first, String second) {
        return (new VersionComparator()).compare(first, second);
    }

    public static boolean needsUpdate(Context appContext, UpdateResult updateResult) {
        if (updateResult != null && !TextUtils.isEmpty(updateResult.getAppType())) {
            String installedVersion = updateResult.getVersion();
            return isNewerThanInstalled(appContext, installedVersion);
        } else {
            return false;
        }
    }

    public static boolean isNewerThanInstalled(Context appContext, String installedVersion) {
        if(TextUtils.isEmpty(installedVersion))
            return false;
        String versionName = null;
        PackageManager packageManager = appContext.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return !TextUtils.isEmpty(versionName)?compareVersions(installedVersion, versionName) > 0:true;
    }

    private static final class VersionComparator implements Comparator {
        private VersionComparator() {
        }

        @Override
        public final int compare(Object a, Object b) {
            // A missing version sorts before any present one
            if(a == null && b == null) {
                return 0;
            }
            if(a == null) {
                return -1;
            }
            if(b == null) {
                return 1;
            }

            String[] a2 = ((String)a).split("[^a-zA-Z0-9]+");
            String[] b2 = ((String)b).split("[^a-zA-Z0-9]+");
            int len = Math.min(a2.length, b2.length);

            int i;
            for(i = 0; i <= len; ++i) {
                if(i == a2.length) {
                    if(i == b2.length) {
                        return 0;
                    }

                    return -1;
                }

                if(i == b2.length) {
                    return 1;
                }

                int a_digit, b_digit;
                try {
                    a_digit = Integer.parseInt(a2[i]);
                } catch (Exception ex) {
                    a_digit = Integer.MAX_VALUE;
                }

                try {
                    b_digit = Integer.parseInt(b2[i]);
                } catch (Exception ex) {
                    b_digit = Integer.MAX_VALUE;
                }

                if(a_digit != b_digit) {
                    return a_digit - b_digit;
                }

                int cmp = a2[i].compareTo(b2[i]);
                if(cmp != 0) {
                    return cmp;
                }
            }

            return 0;
        }
    }
}

/*
 * Compares version strings and checks them against the installed app's versionName.
 * compareVersions splits both strings on runs of non-alphanumeric characters and compares them
 * part by part; isNewerThanInstalled and needsUpdate build on it.
 */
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
            String newVersion = updateResult.getVersion();
            return isNewerThanInstalled(appContext, newVersion);
        } else {
            return false;
        }
    }

    /**
     * Empty input is never newer; if the installed versionName cannot be read or is empty, any
     * non-empty version counts as newer.
     */
    public static boolean isNewerThanInstalled(Context appContext, String newVersion) {
        if(TextUtils.isEmpty(newVersion))
            return false;
        String versionName = null;
        PackageManager packageManager = appContext.getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return !TextUtils.isEmpty(versionName)?compareVersions(newVersion, versionName) > 0:true;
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

            // For example, "1.2.10" gives [1, 2, 10] and "1.2.9" gives [1, 2, 9]; the third parts
            // give 10 - 9 = 1, so the first is newer.
            String[] partsA = ((String)a).split("[^a-zA-Z0-9]+");
            String[] partsB = ((String)b).split("[^a-zA-Z0-9]+");
            int len = Math.min(partsA.length, partsB.length);

            int i;
            // A shorter list that matches so far sorts first: "1.2" against "1.2.0" returns -1
            // when i reaches 2.
            for(i = 0; i <= len; ++i) {
                if(i == partsA.length) {
                    if(i == partsB.length) {
                        return 0;
                    }

                    return -1;
                }

                if(i == partsB.length) {
                    return 1;
                }

                int numberA, numberB;
                try {
                    // Parts that are not plain integers, or are too large for an int, count as
                    // Integer.MAX_VALUE, so "2.0.rc" sorts after "2.0.1".
                    numberA = Integer.parseInt(partsA[i]);
                } catch (Exception ex) {
                    numberA = Integer.MAX_VALUE;
                }

                try {
                    numberB = Integer.parseInt(partsB[i]);
                } catch (Exception ex) {
                    numberB = Integer.MAX_VALUE;
                }

                if(numberA != numberB) {
                    return numberA - numberB;
                }

                // Equal numbers can still differ as text, so "01" sorts before "1" and two
                // non-numeric parts are ordered alphabetically.
                int cmp = partsA[i].compareTo(partsB[i]);
                if(cmp != 0) {
                    return cmp;
                }
            }

            return 0;
        }
    }
}

/*
 * Decides whether the update screen should be shown again, using the stored latest result, the
 * version the user skipped and the last remind time kept in UpgradeConfig. A single shared
 * instance keeps the first context it was given.
 */
package com.dradanex.upgrade;

import android.content.Context;

public final class UpdateReminder {
    private static UpdateReminder instance;

    Context context;

    private UpdateReminder(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument, so the first caller's context is the one kept.
     */
    public static synchronized UpdateReminder getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateReminder(context);
        }
        return instance;
    }

    /**
     * Whether user should be reminded to download/install new version update according to following conditions:
     * <p/>
     * Condition 1: The latest known version exists AND user has not skipped any version or it is newer than the
     * skipped one.
     * <p/>
     * Condition 2: The version the user skipped is still newer than the installed one AND more than 3 days have
     * passed since the last remind time.
     *
     * @return whether user should be reminded.
     */
    public boolean shouldRemind() {
        UpgradeConfig config = UpgradeConfig.getInstance(context);
        long now = System.currentTimeMillis();
        long lastUpdateRemindDate = config.getLong("update.last_update_remind_date", 0L);
        UpdateResult latestResult = UpgradeConfig.getInstance(context).loadUpdateResult();
        String latestVersion = latestResult.getVersion();
        String lastSkippedVersion = config.getString("update.last_user_skiped_version");

        // Condition 1
        if (latestVersion != null && (lastSkippedVersion == null || VersionUtils.compareVersions(latestVersion, lastSkippedVersion) > 0)) {
            return true;
        }

        // Condition 2
        if (VersionUtils.isNewerThanInstalled(context, lastSkippedVersion)) {
            // Three days is 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which fits in an int. A null
            // skipped version fails isNewerThanInstalled, so this branch applies only when a
            // skipped version is on record.
            if (now - lastUpdateRemindDate > 1000 * 60 * 60 * 24 * 3) {
                return true;
            }
        }

        // Otherwise don't update
        return false;
    }
}

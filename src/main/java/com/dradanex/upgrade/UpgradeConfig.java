/*
 * Persists one update record in the private "upgrade.conf" shared preferences and reads it back,
 * as a process-wide singleton. saveUpdateResult writes each field plus a download id, and
 * loadUpdateResult rebuilds an UpdateResult from the same keys, so the two must keep their key
 * names in step.
 */
package com.dradanex.upgrade;

import android.content.Context;

public final class UpgradeConfig {

    private Context context;

    /**
     * Created on the first getInstance call and kept for the whole process, so later calls ignore
     * their context argument.
     */
    private static UpgradeConfig instance;

    private UpgradeConfig(final Context context) {
        this.context = context;
    }

    public static synchronized UpgradeConfig getInstance(final Context context) {
        if (null == instance) {
            instance = new UpgradeConfig(context);
        }
        return instance;
    }

    public UpdateResult loadUpdateResult() {
        UpdateResult ur = new UpdateResult();
        ur.setAppType(getString("version.app_type"));
        ur.setStoreUrl(getString("version.store_url"));
        ur.setUrl(getString("version.url"));
        // The force flag is stored under "version.enabled" and reads false if nothing was ever
        // saved.
        ur.setForce(context.getSharedPreferences("upgrade.conf",
                Context.MODE_PRIVATE).getBoolean("version.enabled", false));
        ur.setVersion(getString("version.version"));
        ur.setMsg(getString("version.message"));
        return ur;
    }

    /**
     * Null string fields are stored as "", so after a save loadUpdateResult returns "" where it
     * returned null before any save. Each field is written by its own apply, so the fields are
     * committed asynchronously and not as one unit.
     */
    public void saveUpdateResult(final UpdateResult updateResult, final long id) {
        putString("version.app_type", updateResult.getAppType() != null ? updateResult.getAppType() : "");
        putString("version.store_url", updateResult.getStoreUrl() != null ? updateResult.getStoreUrl() : "");
        putString("version.url", updateResult.getUrl() != null ? updateResult.getUrl() : "");
        context.getSharedPreferences("upgrade.conf", Context.MODE_PRIVATE)
                .edit().putBoolean("version.enabled", updateResult.isForce()).apply();
        putString("version.version", updateResult.getVersion() != null ? updateResult.getVersion() : "");
        putString("version.message", updateResult.getMsg() != null ? updateResult.getMsg() : "");
        putLong("version.download_id", id);
    }

    public void putString(final String key, final String value) {
        context.getSharedPreferences("upgrade.conf", Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public void putLong(final String key, final Long value) {
        context.getSharedPreferences("upgrade.conf", Context.MODE_PRIVATE)
                .edit().putLong(key, value).apply();
    }

    public String getString(final String key) {
        return context.getSharedPreferences("upgrade.conf", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public Long getLong(final String key, long defaultValue) {
        return context.getSharedPreferences("upgrade.conf", Context.MODE_PRIVATE)
                .getLong(key, defaultValue);
    }

    public long getDownloadId() {
        // -1 means that no download id has been saved yet.
        return getLong("version.download_id", -1);
    }
}

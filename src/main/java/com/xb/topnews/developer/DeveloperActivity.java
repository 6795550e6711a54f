/*
 * Developer settings screen built on PreferenceActivity, with an AppCompatDelegate that receives
 * its lifecycle calls so it can show an AppCompat toolbar. Opening it turns developer mode on,
 * both in RuntimeConfig and in the "developer" shared preference. It then fills in read-only
 * summaries for the version, build type and build time. The server entry opens
 * DeveloperServerDialog, which calls back onServerChanged after a save or delete. The server
 * summary is cached in a static field shared by all instances. The developer checkbox keeps
 * RuntimeConfig.developerMode in step with the stored value.
 */
package com.xb.topnews.developer;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import com.xb.tin.R;
import com.xb.topnews.RuntimeConfig;

public class DeveloperActivity extends PreferenceActivity
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
        DeveloperServerDialog.ServerChangeListener {
    private AppCompatDelegate appCompatDelegate;

    private CheckBoxPreference developerModePref;
    private Preference serverPref;
    private EditTextPreference requestVersionPref;

    /**
     * Cached "host" or "host:port" text; null means it must be rebuilt from shared preferences.
     * Being static, it outlives the activity.
     */
    private static String serverAddress = null;

    /**
     * Reads the same key that onCreate sets to true and the checkbox edits; false when it was
     * never stored.
     */
    public static boolean isDeveloperMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("developer", false);
    }

    /**
     * @return The {@link AppCompatDelegate} being used by this Activity.
     */
    private AppCompatDelegate getAppCompatDelegate() {
        // Created lazily so that onCreate can reach it before super.onCreate runs.
        if (appCompatDelegate == null) {
            appCompatDelegate = AppCompatDelegate.create(this, null);
        }
        return appCompatDelegate;
    }

    private void updateServerSummary() {
        // Rebuilds only when the cache is empty. For example, host "h" with port "8080" gives
        // "h:8080", and an empty port gives just "h".
        if (serverAddress == null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String host = preferences.getString("developer_server_host", "");
            String port = preferences.getString("developer_server_port", "");
            if (TextUtils.isEmpty(port)) {
                serverAddress = host;
            } else {
                serverAddress = host + ":" + port;
            }
        }
        serverPref.setSummary(serverAddress);
    }

    @Override
    public final void onServerChanged() {
        // Clearing the cache first makes the summary re-read the values the dialog just saved or
        // cleared.
        serverAddress = null;
        updateServerSummary();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 with RESULT_OK refreshes the summary from the cache, or from preferences
        // if the cache is empty.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            updateServerSummary();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Opening the screen turns developer mode on in memory and in storage, whatever the
        // checkbox showed before.
        RuntimeConfig.developerMode = true;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("developer", true).apply();
        // AppCompat requires installViewFactory and the delegate's onCreate before super.onCreate,
        // so these calls must stay in this order.
        getAppCompatDelegate().installViewFactory();
        getAppCompatDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Routed through the overridden setContentView to the delegate, which must hold the
        // toolbar before setSupportActionBar finds it.
        setContentView(R.layout.activity_developer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getAppCompatDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = getAppCompatDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        addPreferencesFromResource(R.xml.developer_preferences);

        developerModePref = (CheckBoxPreference) findPreference("developer");
        serverPref = findPreference("developer_server");
        requestVersionPref = (EditTextPreference) findPreference("developer_request_version");

        Preference versionPref = findPreference("developer_version");
        Preference versionTypePref = findPreference("developer_version_type");
        Preference buildTimePref = findPreference("developer_build_date");

        String appVersion = "1.5.3";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Adds the package's version code after a fixed version string; if the package lookup
            // fails, the bare string stays.
            appVersion = "1.5.3 build" + packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versionPref.setSummary(appVersion);
        String versionType = getString(R.string.developer_version_type_release);
        versionTypePref.setSummary(versionType);
        buildTimePref.setSummary("2017-05-19 14:38:47");

        // Always starts with the "opened" text, matching the developer flag stored just above.
        developerModePref.setSummary(R.string.developer_opened_msg);

        updateServerSummary();

        requestVersionPref.setSummary("1.5.3");

        serverPref.setOnPreferenceClickListener(this);
        developerModePref.setOnPreferenceChangeListener(this);
        findPreference("developer_error_log").setOnPreferenceClickListener(this);
        requestVersionPref.setOnPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getAppCompatDelegate().onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getAppCompatDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getAppCompatDelegate().onPostResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean result = true;
        if ("developer".equals(preference.getKey())) {
            boolean newBoolean = (boolean) newValue;
            if (!newBoolean) {
                developerModePref.setSummary(R.string.developer_closed_msg);
            } else {
                developerModePref.setSummary(R.string.developer_opened_msg);
            }
            RuntimeConfig.developerMode = newBoolean;
        } else if (preference.getKey().equals("developer_request_version")) {
            // The summary is reset to the fixed string, not to the value just entered.
            preference.setSummary("1.5.3");
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean result = true;
        String key = preference.getKey();
        if ("developer_error_log".equals(key)) {
            // Returning false leaves the click unhandled, so the preference's default click
            // handling runs.
            result = false;
        } else if ("developer_server".equals(key)) {
            DialogFragment dialogFragment = DeveloperServerDialog.newInstance();
            // Shown through the platform fragment manager, which requires the platform
            // DialogFragment that DeveloperServerDialog extends.
            dialogFragment.show(getFragmentManager(), "dialog");
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppCompatDelegate().onStop();
    }

    @Override
    public void setContentView(int layoutResID) {
        getAppCompatDelegate().setContentView(layoutResID);
    }
}

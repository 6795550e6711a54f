/*
 * Tests the upgrade flow under Robolectric. UpdateChecker turns a server result into a
 * NewVersionActivity launch; that activity enqueues a DownloadManager download and tracks its
 * progress; UpdateCompleteReceiver opens the installer only for the saved download id;
 * UpdateReminder decides when to remind; VersionUtils compares versions. The tests read and write
 * state through UpgradeConfig and its preference keys. The assertions imply an installed version
 * at least 1.5.3 and older than 1.5.4.
 */
package com.dradanex.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a well-formed Android result, so each test changes only the field it needs.
     */
    private static UpdateResult result(String version) {
        UpdateResult result = new UpdateResult();
        result.setAppType("android");
        result.setVersion(version);
        result.setUrl("http://127.0.0.1/app.apk");
        result.setMsg("What is new in " + version);
        return result;
    }

    @Test
    public void newerVersionOpensUpdateScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 1.5.3 and 1.2 are not newer than the installed version, and an empty app type is
        // rejected even for 2.0; none of these starts an activity.
        assertFalse(new UpdateChecker(activity).handleResult(result("1.5.3")));
        assertFalse(new UpdateChecker(activity).handleResult(result("1.2")));
        UpdateResult empty = result("2.0");
        empty.setAppType("");
        assertFalse(new UpdateChecker(activity).handleResult(empty));
        assertNull(shadowOf(app).getNextStartedActivity());

        // A newer version returns true, starts NewVersionActivity with the result in its extra,
        // and saves the result.
        assertTrue(new UpdateChecker(activity).handleResult(result("1.6.0")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewVersionActivity.class.getName(), started.getComponent().getClassName());
        UpdateResult shown = started.getParcelableExtra("intent.extra.app_version");
        assertEquals("1.6.0", shown.getVersion());
        assertEquals("1.6.0", UpgradeConfig.getInstance(app).loadUpdateResult().getVersion());
    }

    @Test
    public void updateEnqueuesDownloadAndCompletionOpensInstaller() {
        UpdateResult update = result("1.6.0");
        NewVersionActivity activity = Robolectric.buildActivity(NewVersionActivity.class,
                NewVersionActivity.createIntent(app, update)).setup().get();
        assertEquals("1.6.0", ((TextView) activity.findViewById(R.id.tv_new_version_version)).getText().toString());
        assertEquals("What is new in 1.6.0", ((TextView) activity.findViewById(R.id.tv_new_version_desc)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel).getVisibility());

        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a device numbers its downloads from 1
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.apk")));
        // The click enqueues the app's download, which makes two requests with the earlier one;
        // the new id is saved under pref.apk_download_id, which getDownloadId also reads.
        activity.findViewById(R.id.btn_update).performClick();
        assertEquals(2, shadowOf(dm).getRequestCount());
        long id = UpgradeConfig.getInstance(app).getLong("pref.apk_download_id", 0L);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals("http://127.0.0.1/app.apk", shadowOf(request).getUri().toString());
        assertEquals(id, UpgradeConfig.getInstance(app).getDownloadId());
        // The update button stays disabled while the download runs.
        assertFalse(activity.findViewById(R.id.btn_update).isEnabled());

        // a 30 MB download: its progress is counted past the int range
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // 30 MB is 31,457,280 bytes; half of it gives 50 %, while the full size times 100 would be
        // 3,145,728,000, beyond the int range.
        shadowOf(request).setTotalSize(30L << 20);
        shadowOf(request).setBytesSoFar(15L << 20);
        // A screen opened for an existing download id shows that download's progress immediately.
        NewVersionActivity reopened = Robolectric.buildActivity(NewVersionActivity.class,
                NewVersionActivity.createIntentWithDownload(app, update, id)).setup().get();
        assertEquals(50, ((ProgressBar) reopened.findViewById(R.id.progress_bar)).getProgress());
        shadowOf(request).setBytesSoFar(30L << 20);
        // A change notified on the downloads URI, followed by idling the main looper, refreshes
        // the first screen to 100 % and enables its button again.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_bar)).getProgress());
        assertTrue(activity.findViewById(R.id.btn_update).isEnabled());

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        UpdateCompleteReceiver receiver = new UpdateCompleteReceiver();
        // A completion for any other id starts nothing.
        receiver.onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The matching id opens the installer as ACTION_VIEW with the apk MIME type.
        receiver.onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("dradanex.apk"));

        // Cancelling records the offered version as skipped and finishes the activity.
        activity.findViewById(R.id.btn_cancel).performClick();
        assertEquals("1.6.0", UpgradeConfig.getInstance(app).getString("update.last_user_skiped_version"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void remindPolicyFollowsSkippedVersionAndThreeDays() {
        UpgradeConfig config = UpgradeConfig.getInstance(app);
        UpdateReminder reminder = UpdateReminder.getInstance(app);
        // A saved newer result with no skip reminds.
        config.saveUpdateResult(result("1.7"), -1);
        assertTrue(reminder.shouldRemind());

        // The skipped version, reminded just now, does not remind again.
        config.putString("update.last_user_skiped_version", "1.7");
        config.putLong("update.last_update_remind_date", System.currentTimeMillis());
        assertFalse(reminder.shouldRemind());

        // Four days is 345,600,000 ms, more than three days, so the reminder returns even though
        // the version was skipped.
        config.putLong("update.last_update_remind_date", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000);
        assertTrue(reminder.shouldRemind());

        config.putString("update.last_user_skiped_version", "1.5");
        config.putLong("update.last_update_remind_date", 0L);
        // 1.5 is not newer than the installed version, so there is no reminder even with the
        // remind date cleared.
        config.saveUpdateResult(result("1.5"), -1);
        assertFalse(reminder.shouldRemind());
    }

    @Test
    public void versionsCompareByNumberThenText() {
        // Parts compare as numbers, so 10 is greater than 9.
        assertTrue(VersionUtils.compareVersions("1.10", "1.9") > 0);
        // A version that is a prefix of another is older than it.
        assertTrue(VersionUtils.compareVersions("1.5", "1.5.1") < 0);
        // Underscores separate parts just as dots do.
        assertEquals(0, VersionUtils.compareVersions("1.5.3", "1_5_3"));
        // A text part ranks above a numeric part in the same place.
        assertTrue(VersionUtils.compareVersions("1.5.beta", "1.5.9") > 0);
        // Two text parts compare as text.
        assertTrue(VersionUtils.compareVersions("1.b", "1.a") > 0);
        // null ranks below any version.
        assertTrue(VersionUtils.compareVersions(null, "1.0") < 0);
        // An empty version is never newer than the installed one.
        assertFalse(VersionUtils.isNewerThanInstalled(app, ""));
        assertTrue(VersionUtils.isNewerThanInstalled(app, "1.5.4"));
    }
}

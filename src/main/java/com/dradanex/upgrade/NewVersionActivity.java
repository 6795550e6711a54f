/*
 * Shows an available update and lets the user install it, download it, open the store, or skip it.
 * Callers build the launch intent with createIntent or createIntentWithDownload. onCreate reads
 * the UpdateResult and the optional download id, fills the views and, if that download is still
 * running, starts watching it. The update button either hands a finished APK to the installer or
 * enqueues a new DownloadManager download, stores its id in UpgradeConfig for
 * UpdateCompleteReceiver, and watches it with DownloadObserver. onClick, onCreate and the observer
 * all share the downloadId field; the observer is registered on demand and removed in onDestroy.
 */
package com.dradanex.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class NewVersionActivity extends Activity implements View.OnClickListener {

    /**
     * Key for the optional DownloadManager id; when it is absent, downloadId stays at -1, which
     * every later check treats as no download.
     */
    private static final String EXTRA_DOWNLOAD_ID = "intent.extra.apk_download_id";
    /**
     * Id of the download this screen tracks; zero or less means none, and onClick replaces it when
     * it enqueues a new download.
     */
    private long downloadId = -1;

    private static final String EXTRA_UPDATERESULT = "intent.extra.app_version";

    /**
     * Read from the launch intent in onCreate and used without a null check by every later method.
     */
    private UpdateResult updateResult;

    private TextView storeLink;

    private Button updateButton;
    private Button cancelButton;

    private ProgressBar progressBar;

    /**
     * Non-null only while a download is being watched; onDestroy unregisters it if set.
     */
    private DownloadObserver observer;

    public static Intent createIntent(Context context, UpdateResult result) {
        Intent intent = new Intent(context, NewVersionActivity.class);
        intent.putExtra(EXTRA_UPDATERESULT, result);
        return intent;
    }

    /**
     * Used when a matching download already exists, so the screen shows its progress and reuses
     * its file instead of downloading again.
     */
    public static Intent createIntentWithDownload(Context context, UpdateResult result, long downloadId) {
        Intent intent = new Intent(context, NewVersionActivity.class);
        intent.putExtra(EXTRA_UPDATERESULT, result);
        intent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
        return intent;
    }

    /**
     * Returns the local file URI of the download only when its status is successful; running,
     * paused, pending, failed or missing rows all yield null, which makes onClick start a fresh
     * download. The cursor is closed in finally on every path.
     */
    private static Uri queryDownloadUri(Context context, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // Paused and pending break out of the switch to the shared null return below, the
                // same result as running.
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        break;
                    case DownloadManager.STATUS_PENDING:
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        return null;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        return Uri.parse(uriString);
                }
            } return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // Disable back in mandatory upgrade
    @Override
    public void onBackPressed() {
        if (!updateResult.isForce()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_update) {
            // With downloadId at -1 the query matches no row, so uri is null and the download
            // branch runs.
            Uri uri = queryDownloadUri(getApplicationContext(), downloadId);
            if (uri != null) {
                String path = uri.getPath();
                // The download row can outlive its file; if the file is gone, this falls through
                // to downloading it again.
                if (!new File(path).exists()) {
                    uri = null;
                }
            }

            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Viewing the file with the APK MIME type hands it to the package installer, and
                // NEW_TASK lets that screen run in its own task.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, R.string.str_activity_not_found_toast, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Download branch: onCreate hides this button when getUrl fails
                // URLUtil.isValidUrl, so a click arrives here only with a URL that passed that
                // check.
                Uri downloadUri = Uri.parse(updateResult.getUrl());
                DownloadManager.Request request = new DownloadManager.Request(downloadUri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                request.setMimeType("application/vnd.android.package-archive");
                request.setShowRunningNotification(true);

                File downloadDir = null;
                // Preference order is the external cache, then the external Downloads files
                // directory, then the internal cache; each is tried only when the one before is
                // unavailable.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

                    downloadDir = getExternalCacheDir();

                    if (downloadDir == null) {
                        downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    }
                }
                if (downloadDir == null) {
                    downloadDir = getCacheDir();
                }

                // The target name is fixed, so a leftover copy from an earlier download is deleted
                // first to leave the path free for the new one.
                File file = new File(downloadDir, "dradanex.apk");
                if (file.exists()) {
                    file.delete();
                }
                request.setDestinationUri(Uri.fromFile(file));

                request.setVisibleInDownloadsUi(false);
                request.setTitle(getApplicationInfo().name);
                DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                // Removes the download id stored under "version.download_id" before enqueuing the
                // new request.
                long oldId = UpgradeConfig.getInstance(getApplicationContext()).getLong("version.download_id", -1L);
                if (oldId > 0) {
                    dm.remove(oldId);
                }

                // The new id is stored twice: with the UpdateResult, which
                // UpdateChecker.handleResult reads back, and under "pref.apk_download_id", the
                // only id UpdateCompleteReceiver acts on.
                downloadId = dm.enqueue(request);
                UpgradeConfig.getInstance(getApplicationContext()).saveUpdateResult(updateResult, downloadId);
                UpgradeConfig.getInstance(getApplicationContext()).putLong("pref.apk_download_id", downloadId);

                // The button stays disabled until DownloadObserver sees progress reach 100.
                updateButton.setEnabled(false);
                updateButton.setText(R.string.new_version_updating);
                Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
                observer = new DownloadObserver(new Handler());
                // notifyForDescendants is true, so changes to any of this app's download rows
                // reach onChange, which then filters by downloadId.
                getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
            }
        } else if (view.getId() == R.id.btn_cancel) {
            // Records when the user skipped and which version; UpdateReminder.shouldRemind reads
            // the skipped version to hold back reminders for it.
            UpdateReminder updateReminder = UpdateReminder.getInstance(getApplicationContext());
            String newVersion = updateResult.getVersion();
            long now = System.currentTimeMillis();
            UpgradeConfig.getInstance(updateReminder.context).putLong("update.last_user_skiped_date", now);
            UpgradeConfig.getInstance(updateReminder.context).putString("update.last_user_skiped_version", newVersion);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // updateResult is always expected here; a download id is present only when
        // createIntentWithDownload built the intent.
        updateResult = intent.getParcelableExtra(EXTRA_UPDATERESULT);
        if (intent.hasExtra(EXTRA_DOWNLOAD_ID)) {
            downloadId = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
        }

        setContentView(R.layout.activity_update_new_version);

        TextView newVersionTextView = (TextView) findViewById(R.id.tv_new_version_version);
        TextView newVersionSizeTextView = (TextView) findViewById(R.id.tv_new_version_size);
        TextView newVersionDescTextView = (TextView) findViewById(R.id.tv_new_version_desc);
        storeLink = (TextView) findViewById(R.id.tv_download_from_store);
        updateButton = (Button) findViewById(R.id.btn_update);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        storeLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        newVersionTextView.setText(updateResult.getVersion());
        newVersionDescTextView.setText(updateResult.getMsg());

        updateButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        cancelButton.setVisibility(View.VISIBLE);

        // Results built by FetchUpdateTask carry no store URL, so for them the store link stays
        // hidden.
        if (!URLUtil.isValidUrl(updateResult.getStoreUrl())) {
            storeLink.setVisibility(View.GONE);
        }

        if (!URLUtil.isValidUrl(updateResult.getUrl())) {
            updateButton.setVisibility(View.GONE);
        }

        // A forced update removes every way to leave without updating: cancel is hidden, touches
        // outside are ignored, and onBackPressed does nothing.
        if (updateResult.isForce()) {
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            setFinishOnTouchOutside(false);
        } else {
            setFinishOnTouchOutside(true);
        }

        // Reopened for an existing download, the screen shows its current progress and watches it
        // only if it is still running; a finished download leaves the button enabled, so a click
        // installs it.
        if (downloadId > 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor.moveToFirst()) {
                    long bytesDownloaded = cursor.getLong(cursor .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    // Multiplying before dividing keeps precision in long arithmetic; for example,
                    // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
                    int progress = (int) (bytesDownloaded * 100 / bytesTotal);
                    progressBar.setProgress(progress);

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (status == DownloadManager.STATUS_RUNNING) {
                        updateButton.setEnabled(false);
                        updateButton.setText(R.string.new_version_updating);
                        Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");
                        observer = new DownloadObserver(new Handler());
                        getContentResolver().registerContentObserver(CONTENT_URI, true, observer);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        storeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String targetUrl = updateResult.getStoreUrl();
                if (!URLUtil.isValidUrl(targetUrl)) {
                    // Falls back to the store page for this package name when no valid store URL
                    // was given.
                    targetUrl = "market://details?id=" + getPackageName();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(targetUrl));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app can open the URL.
                    Toast.makeText(NewVersionActivity.this, R.string.new_version_no_market, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The observer updates this activity's views, so it is removed before the activity goes
        // away.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Mirrors the tracked download's progress; it reads the outer downloadId on each change, so it
     * follows whichever id onClick last stored.
     */
    public final class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler) {
            super(handler);
        }

        // call when download change
        @Override
        public void onChange(boolean selfChange, final Uri uri) {
            new StringBuilder().append("Download ").append(uri).append(" updated");
            // Each change reruns the query for downloadId instead of using the changed uri.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor cursor = downloadManager.query(query);

            if (cursor.moveToFirst()) {
                int bytesDownloadedColumn = cursor .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long bytesDownloaded = cursor.getLong(bytesDownloadedColumn);
                int bytesTotalColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                long bytesTotal = cursor.getLong(bytesTotalColumn);

                final int progress = (int) (bytesDownloaded * 100 / bytesTotal);
                // Views are updated on the UI thread; at 100 the button is re-enabled with the
                // update label, so the next click finds the finished file through queryDownloadUri
                // and installs it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        if (progress >= 100) {
                            updateButton.setEnabled(true);
                            updateButton.setText(R.string.new_version_update);
                        }
                    }
                });
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
    }
}

/*
 * Fetches update info as JSON, decides whether a newer version exists, and opens
 * NewVersionActivity when the user should be told. FetchUpdateTask downloads and parses the JSON
 * off the main thread, then onPostExecute passes the result to handleResult. handleResult compares
 * it with the UpdateResult and download id stored in UpgradeConfig, removes a stale download or
 * reuses a matching one, and consults UpdateReminder before starting the activity. Callers set
 * progressDialog and hasResult, which decide whether dialogs and error toasts appear.
 */
package com.dradanex.upgrade;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private static final String TAG = UpdateChecker.class.getSimpleName();

    public Context appContext;
    public boolean isEnabled = true;
    public FetchUpdateTask fetchTask;
    /**
     * When showing, it marks a check the user is waiting for; only then does an empty result
     * produce the no-new-version dialog.
     */
    public ProgressDialog progressDialog;
    public boolean isCancelled = false;
    /**
     * While false, handleResult opens the update screen regardless of the reminder schedule, and a
     * failed fetch shows a network error toast.
     */
    public boolean hasResult = false;
    private Activity activity;

    public UpdateChecker(Activity activity) {
        this.activity = activity;
        isEnabled = false;
        appContext = activity.getApplicationContext();
    }

    /**
     * Query the download status for a given downloadId.
     * @param context app context.
     * @param downloadId download id for a given download.
     * @return the DownloadManager status of the download, or -1 if the download was not found.
     */
    public static int queryDownloadStatus(Context context, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } else {
                return -1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns true whenever the fetched version is newer than the installed one, whether or not
     * the screen is shown; returns false for null, empty app type or not-newer results.
     */
    public final boolean handleResult(UpdateResult result) {
        if (result == null) {
            // A null result replaces the stored result with an empty one and id -1, so later
            // checks see no pending version.
            UpgradeConfig.getInstance(appContext).saveUpdateResult(new UpdateResult(), -1);
            return false;
        }

        // An empty app_type is treated as no update available.
        if (TextUtils.isEmpty(result.getAppType())) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();

                new AlertDialog.Builder(activity).setMessage(R.string.str_check_new_version_no).show();
            }
            return false;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        boolean needUpdate = VersionUtils.isNewerThanInstalled(appContext, result.getVersion());
        if (!needUpdate) {
            return false;
        }

        UpgradeConfig config = UpgradeConfig.getInstance(appContext);
        UpdateResult downloadingResult = config.loadUpdateResult();

        // Compared with the version recorded alongside the last download; downloadingResult is
        // used here without a null check.
        int res = VersionUtils.compareVersions(result.getVersion(), downloadingResult.getVersion());
        boolean hasDownloadingVersion = false;
        boolean isDownloadComplete = false;
        long downloadId = config.getDownloadId();
        if (downloadId > 0) {
            // Any difference in version string or force flag makes the earlier download stale, so
            // it is removed.
            if (res > 0 || result.isForce() != downloadingResult.isForce()
                    || !TextUtils.equals(result.getVersion(), downloadingResult.getVersion())) {
                new StringBuilder("newVersion:").append(result.getVersion())
                        .append(" is bigger than downloadVersion:").append(downloadingResult.getVersion());
                DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.remove(downloadId);
            } else if (res == 0) {
                int downloadStatus = queryDownloadStatus(appContext, downloadId);
                new StringBuilder("newVersion:").append(result.getVersion())
                        .append(" is download, downloadStatus:").append(downloadStatus);
                switch (downloadStatus) {
                    case DownloadManager.STATUS_RUNNING:
                        hasDownloadingVersion = true;
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        isDownloadComplete = true;
                        break;
                    default:
                        DownloadManager downloadManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        downloadManager.remove(downloadId);
                        break;
                }
            }
        }

        // Stores the new result with id -1 unless an existing download is reused, in which case
        // the stored pair is left as it is.
        if (!isDownloadComplete && !hasDownloadingVersion) {
            config.saveUpdateResult(result, -1);
        }

        UpdateReminder updateReminder = UpdateReminder.getInstance(appContext);
        boolean shouldRemind = updateReminder.shouldRemind();
        new StringBuilder("needUpdate:").append(shouldRemind);
        // With hasResult false the screen opens every time; with hasResult true it opens only when
        // shouldRemind allows. Each opening records the remind time, which restarts the three-day
        // wait in shouldRemind.
        if (!hasResult || shouldRemind) {
            long now = System.currentTimeMillis();
            UpgradeConfig.getInstance(updateReminder.context).putLong("update.last_update_remind_date", now);
            Intent intent;
            if (isDownloadComplete || hasDownloadingVersion) {
                // A reused download reopens the screen with the stored result and id, so it shows
                // progress or installs the finished file.
                intent = NewVersionActivity.createIntentWithDownload(activity, downloadingResult, downloadId);
            } else {
                intent = NewVersionActivity.createIntent(appContext, result);
            }
            // NEW_TASK is needed because the activity may be started from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        return true;
    }

    public final class FetchUpdateTask extends AsyncTask{

        /**
         * Reads the whole body at the URL in strings[0] and builds an UpdateResult; app_type,
         * version and url are required, while force and msg default to false and empty. A bad URL,
         * an I/O error or a JSON error returns null; storeUrl is never set.
         */
        private UpdateResult fetchResult(String... strings) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                // The \A delimiter makes the first token the whole stream; an empty body becomes
                // "", which then fails JSON parsing.
                Scanner s = new Scanner(in).useDelimiter("\\A");
                String json = s.hasNext() ? s.next() : "";
                try {
                    JSONObject jo = new JSONObject(json);
                    UpdateResult fetchRet = new UpdateResult();
                    fetchRet.setAppType(jo.getString("app_type"));
                    fetchRet.setForce(jo.optBoolean("force"));
                    fetchRet.setVersion(jo.getString("version"));
                    fetchRet.setUrl(jo.getString("url"));
                    fetchRet.setMsg(jo.optString("msg"));
                    return fetchRet;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return fetchResult((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute((UpdateResult) result);
            // A null result dismisses any progress dialog, and the network error toast shows only
            // when hasResult is false.
            if (result != null) {
                handleResult((UpdateResult) result);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!hasResult) {
                    Toast.makeText(activity, R.string.str_net_error_text, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

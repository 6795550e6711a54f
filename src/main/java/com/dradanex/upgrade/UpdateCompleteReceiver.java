/*
 * Launches the package installer when the tracked APK download finishes. It acts only when the
 * broadcast's download id matches the id NewVersionActivity stored under "pref.apk_download_id"
 * and the download's status is successful. It then opens the downloaded file with the APK MIME
 * type.
 */
package com.dradanex.upgrade;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

public class UpdateCompleteReceiver extends BroadcastReceiver {
    public UpdateCompleteReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        UpgradeConfig config = UpgradeConfig.getInstance(context.getApplicationContext());
        long localDownloadId = config.getLong("pref.apk_download_id", 0L);
        // A missing extra reads as -1 while a missing stored id reads as 0, so the two defaults
        // never match and such broadcasts are ignored.
        if (localDownloadId != downloadId) {
            // Ignore out of date download
            return;
        }
        long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = downloadManager.query(query);
        // No row, a status other than successful, or a null local URI all end without action; the
        // cursor is closed on each of these paths.
        if (c.moveToFirst()) {
            int status = c.getInt(c
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                String uriString = c
                        .getString(c
                                .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (null != uriString) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(Uri.parse(uriString), "application/vnd.android.package-archive");
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // When no installer can handle the intent, a toast is shown instead.
                    try{
                        context.startActivity(it);
                    }catch (ActivityNotFoundException e){
                        Toast.makeText(context, R.string.str_activity_not_found_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        c.close();
    }
}

/*
 * Buffers analytics events as JSON lines in a store file under the app cache, rotates that file
 * into numbered upload files, and posts each upload file gzipped to a log endpoint. logEvent
 * filters an event through shouldUpload, serializes it and appends it with writeLog. writeLog
 * rotates the store first once it has grown past about 30 KB. rotateStore renames the store into a
 * slot chosen by obtainUploadFile. uploadPendingFiles then starts one LogUploadTask thread per
 * upload file; the task deletes the file on HTTP 200 and puts it back otherwise. writeLog and
 * rotateStore are synchronized on the single shared instance.
 */
package com.xb.topnews.analytics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xb.topnews.RuntimeConfig;
import com.xb.topnews.NewsApplication;
import com.xb.topnews.analytics.event.AnalyticsBranchInited;
import com.xb.topnews.analytics.event.AnalyticsEvent;
import com.xb.topnews.analytics.event.AnalyticsImageRequest;
import com.xb.topnews.analytics.event.AnalyticsNewsDetail;
import com.xb.topnews.analytics.event.AnalyticsRequest;
import com.xb.topnews.net.bean.AppConfig;
import com.xb.topnews.net.params.HttpClient;
import com.xb.topnews.net.params.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.FileUtils;

public final class AnalyticsLogStore {

    private static final String UPLOAD_FILE_PREFIX = "upload";
    /**
     * Builds upload file names; for example, prefix "upload" and index 3 give "upload_3.txt".
     */
    private static final String ROTATE_FORMAT = "%s_%d.txt";
    private static final String STORE_FILE_NAME = "store.txt";
    private static final String ANALYTICS_DIR = "Analytics";
    /**
     * Store size in bytes (30 * 1024 = 30720); once the store is larger than this, the next write
     * rotates it before appending.
     */
    private static final int ROTATE_FILE_MAX_SIZE = 30 * 1024;
    /**
     * Number of upload slots, upload_0.txt through upload_19.txt; when all are full,
     * obtainUploadFile drops the oldest.
     */
    private static final int ROTATE_COUNT = 20;
    private static AnalyticsLogStore instance;
    /**
     * Absolute path of the Analytics directory chosen in the constructor; the store and all upload
     * files sit directly inside it.
     */
    private String cacheDir;

    /**
     * Prefers the internal cache directory and falls back to the external cache only if the
     * internal Analytics directory still does not exist after mkdirs. A newly created directory is
     * made readable and traversable by all users, not only the owner.
     */
    private AnalyticsLogStore(Context context) {
        File dir = new File(context.getCacheDir() + File.separator + ANALYTICS_DIR);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
        }
        if (!dir.exists()) {
            dir = new File(context.getExternalCacheDir() + File.separator + ANALYTICS_DIR);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
                dir.setReadable(true, false);
                dir.setExecutable(true, false);
            }
        }
        this.cacheDir = dir.getAbsolutePath();
    }

    /**
     * Creates the instance on the first call; later calls ignore the context argument.
     */
    public static AnalyticsLogStore getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsLogStore(context);
        }
        return instance;
    }

    /**
     * Appends one record to store.txt. The size check runs before the append, so the store can
     * overshoot the limit by one record: at 30000 bytes a record is still appended, and only the
     * next call sees more than 30720 and rotates.
     */
    private synchronized void writeLog(String log) {
        String filePath = cacheDir + File.separator + STORE_FILE_NAME;
        File storeFile = new File(filePath);

        // After rotation the store has been renamed away, so the existence check below creates a
        // fresh empty file.
        if (storeFile.exists() && storeFile.length() > ROTATE_FILE_MAX_SIZE) {
            rotateStore();
            NewsApplication.getInstance().flushAnalytics();
        }

        if (!storeFile.exists() || storeFile.isDirectory()) {
            try {
                storeFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A log that parses as a JSON object becomes {"utc": now, "log": object}. Any other input,
        // including valid JSON that is not an object and so fails the cast, is stored as {"log":
        // original string} with no timestamp.
        JsonObject logObject = new JsonObject();
        try {
            JsonParser parser = new JsonParser();
            JsonObject json = (JsonObject) parser.parse(log);
            logObject.addProperty("utc", System.currentTimeMillis());
            logObject.add("log", json);
        } catch (Exception e) {
            logObject.addProperty("log", log);
        }
        String logJsonStr = logObject.toString();

        FileOutputStream writer = null;
        try {
            writer = new FileOutputStream(storeFile, true);
            OutputStreamWriter osw = new OutputStreamWriter(writer);
            // A newline goes only before records that follow existing content, so the file holds
            // newline-separated JSON objects with no trailing newline.
            if (storeFile.length() != 0) {
                osw.write("\n");
            }
            osw.write(logJsonStr);
            osw.flush();
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when no store exists, so a second call right after a rotation has nothing to
     * move. If the rename fails, the store stays where it is and later writes keep appending to
     * it.
     */
    public final synchronized void rotateStore() {
        File storeFile = new File(cacheDir + File.separator + STORE_FILE_NAME);
        if (storeFile.exists()) {
            File uploadFile = obtainUploadFile(cacheDir);
            storeFile.renameTo(uploadFile);
        }
    }

    // Returns the first free upload slot; when all slots are taken, the oldest
    // file is dropped, the others shift down by one and the last slot is returned.
    private static File obtainUploadFile(String dir) {
        File uploadFile = null;

        // Stops at the first missing slot, so slots freed out of order are reused first; with
        // upload_0 and upload_1 present, the result is upload_2.txt.
        for (int i = 0; i < ROTATE_COUNT; i++) {
            String fileName = String.format(ROTATE_FORMAT, UPLOAD_FILE_PREFIX, i);
            uploadFile = new File(dir + File.separator + fileName);
            if (!uploadFile.exists()) {
                break;
            } else {
                uploadFile = null;
            }
        }

        if (uploadFile == null) {
            String fileName = String.format(ROTATE_FORMAT, UPLOAD_FILE_PREFIX, 0);
            uploadFile = new File(dir + File.separator + fileName);
            uploadFile.delete();

            // Renames run in ascending order, so each target has just been vacated: upload_0 by
            // the delete above, each later one by the previous step.
            for (int i = 1; i < ROTATE_COUNT; i++) {
                String fromName = String.format(ROTATE_FORMAT, UPLOAD_FILE_PREFIX, i);
                File from = new File(dir + File.separator + fromName);
                String toName = String.format(ROTATE_FORMAT, UPLOAD_FILE_PREFIX, i - 1);
                File to = new File(dir + File.separator + toName);

                if (from.exists()) {
                    if (from.renameTo(to)) {
                        new StringBuilder().append("rename: ").append(fromName).append(" to: ")
                                .append(toName);
                    } else {
                        new StringBuilder().append("rename: ").append(fromName).append(" failed.");
                    }
                }
            }

            String lastName = String.format(ROTATE_FORMAT, UPLOAD_FILE_PREFIX, ROTATE_COUNT - 1);
            uploadFile = new File(dir + File.separator + lastName);
        }
        return uploadFile;
    }

    /**
     * With no settings, or no UploadLog section, every event passes. Otherwise each of the four
     * listed event types passes only if its flag is set (for example, an AnalyticsRequest needs
     * isApi()), and all other event types pass.
     */
    private static boolean shouldUpload(AnalyticsEvent event) {
        AppConfig.Setting setting = NewsApplication.getInstance().prefs.getAppSetting();
        AppConfig.Setting.UploadLog uploadLog = setting != null ? setting.getUploadLog() : null;
        return uploadLog == null ||
                (!(event instanceof AnalyticsRequest) || uploadLog.isApi()) &&
                        (!(event instanceof AnalyticsImageRequest) || uploadLog.isImage()) &&
                        (!(event instanceof AnalyticsNewsDetail) || uploadLog.isNewsDetail()) &&
                        (!(event instanceof AnalyticsBranchInited) || uploadLog.isBranch());
    }

    /**
     * Compresses in memory. The stream is closed before toByteArray so the gzip trailer is
     * written, and os is nulled so the finally block does not close it again. Returns null on any
     * exception, which the upload task treats as a cue to send the raw bytes.
     */
    static byte[] gzip(byte[] bytes) {
        GZIPOutputStream os = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            os = new GZIPOutputStream(bos);
            os.write(bytes);
            os.flush();
            os.close();
            os = null;
            return bos.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs on the calling thread. Events rejected by shouldUpload, or whose toJson returns null,
     * are dropped without a trace.
     */
    public final void logEvent(AnalyticsEvent log) {
        if (shouldUpload(log)) {
            String logStr = log.toJson();
            if (logStr != null) {
                writeLog(logStr);
            }
        }
    }

    /**
     * Picks every file whose name starts with "upload" but skips .tmp files, which a running
     * LogUploadTask has already claimed; store.txt never matches the prefix.
     */
    public final void uploadPendingFiles() {
        File dir = new File(cacheDir);
        List<File> files = new ArrayList<>();
        if (dir.exists()) {
            for (File f : dir.listFiles()) {
                if (f.getName().startsWith(UPLOAD_FILE_PREFIX) && !f.getName().endsWith(".tmp")) {
                    files.add(f);
                }
            }
        }

        // Upload each file in its own thread.
        for (File f : files) {
            new Thread(new LogUploadTask(f, cacheDir)).start();
        }
    }

    /**
     * Filters on the caller's thread so rejected events never start a thread; logEvent checks
     * again inside the new thread.
     */
    public final void logEventAsync(AnalyticsEvent log) {
        if (shouldUpload(log)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    logEvent(log);
                }
            }).start();
        }
    }

    /**
     * Runs in this order so the new event lands in the store before rotation moves it into a slot;
     * the upload then covers that slot together with any older pending ones.
     */
    public final void logEventAndUpload(AnalyticsEvent log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                logEvent(log);
                rotateStore();
                uploadPendingFiles();
            }
        }).start();
    }

    private static final class LogUploadTask implements Runnable {

        private File file;
        private String uploadDir;

        public LogUploadTask(File file, String uploadDir) {
            this.file = file;
            this.uploadDir = uploadDir;
        }

        @Override
        public void run() {
            new StringBuilder().append(file.getName()).append(", startUpload");
            // Renaming to .tmp keeps uploadPendingFiles from sending the file twice. It also frees
            // the slot name, so a rotation during the upload can take it. If the rename fails, the
            // original file is sent in place.
            File uploadFile = new File(file.getAbsolutePath() + ".tmp");
            if (!file.renameTo(uploadFile)) {
                uploadFile = file;
            }
            try {
                new StringBuilder().append(file.getName()).append(", upload file: ").append(uploadFile.getName());
                new StringBuilder().append(file.getName()).append(", ").append(FileUtils.readFileToString(uploadFile, Charset.defaultCharset()));
                byte[] bytes = FileUtils.readFileToByteArray(uploadFile);
                // The whole file is read into memory. If gzip returns null, the raw bytes are sent
                // without the Content-Encoding header.
                byte[] zipBytes = gzip(bytes);
                StringBuilder builder = new StringBuilder().append(file.getName()).append(", bytes: ").append(bytes.length).append(", zipBytes: ");
                builder.append(zipBytes != null ? zipBytes.length : 0);

                // The request URL carries a root flag taken from RuntimeConfig.isRooted.
                String url = new RequestParams("https://log.newsapp.example/v1/log").put("root", RuntimeConfig.isRooted).toUrl();
                HttpClient.HttpRequestBuilder request = new HttpClient.HttpRequestBuilder(url);
                if (zipBytes != null) {
                    request.setBody(zipBytes);
                    request.headers.put("Content-Encoding", "gzip");
                } else {
                    request.setBody(bytes);
                }
                HttpClient.HttpResponse response = request.execute();
                // Only status 200 counts as delivered; any other code keeps the data for a later
                // uploadPendingFiles call.
                if (response.statusCode == HttpURLConnection.HTTP_OK) {
                    new StringBuilder().append(file.getName()).append(", upload success");
                    uploadFile.delete();
                } else {
                    boolean renameSuccess = uploadFile.renameTo(file);
                    if (renameSuccess) {
                        new StringBuilder().append(file.getName()).append(", upload failed: ").append(response.statusCode).append(", resume file name");
                    } else {
                        // The original name could not be restored, so the data moves to whichever
                        // slot obtainUploadFile picks now; if all slots are full, that means
                        // dropping the oldest.
                        File toFile = obtainUploadFile(uploadDir);
                        uploadFile.renameTo(toFile);
                        new StringBuilder().append(file.getName()).append(", upload failed: ").append(response.statusCode).append(", resume file name: ").append(toFile.getName());
                    }
                }
            } catch (IOException e) {
                // An IOException anywhere in the try block restores the file the same way as a
                // non-200 response.
                boolean renameSuccess = uploadFile.renameTo(file);
                if (renameSuccess) {
                    new StringBuilder().append(file.getName()).append(", upload failed: ").append(e.getMessage()).append(", resume file name");
                } else {
                    File toFile = obtainUploadFile(uploadDir);
                    uploadFile.renameTo(toFile);
                    new StringBuilder().append(file.getName()).append(", upload failed: ").append(e.getMessage()).append(", resume file name: ").append(toFile.getName());
                }
            }
        }
    }
}

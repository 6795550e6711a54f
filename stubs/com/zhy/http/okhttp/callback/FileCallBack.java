/*
 * Stand-in for okhttputils' FileCallBack (not served), as an okhttp3.Callback. It saves the
 * response body to destDir/destName and reports on the main thread: inProgress for every chunk
 * written, onResponse with the saved File, onError (also for a non-2xx code or a cancelled call).
 */
package com.zhy.http.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileCallBack implements Callback {
    private final String destDir;
    private final String destName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileCallBack(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    public void inProgress(float progress, long total, int id) {
    }

    /**
     * The okhttputils onError and onResponse also take the request's int id, and these do not.
     */
    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(File file);

    @Override
    public void onFailure(Call call, IOException e) {
        fail(call, e);
    }

    @Override
    public void onResponse(final Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("request failed, response code: " + response.code());
            }
            final File file = save(response.body());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (call.isCanceled()) {
                        onError(call, new IOException("Canceled"));
                    } else {
                        onResponse(file);
                    }
                }
            });
        } catch (IOException e) {
            fail(call, e);
        } finally {
            response.close();
        }
    }

    private File save(ResponseBody body) throws IOException {
        File dir = new File(destDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destName);
        final long total = body.contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        int len;
        try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                final float progress = sum * 1.0f / total;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id is always 0 here, whereas okhttputils passes the id set on the
                        // request.
                        inProgress(progress, total, 0);
                    }
                });
            }
            out.flush();
        }
        return file;
    }

    private void fail(final Call call, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError(call, e);
            }
        });
    }
}

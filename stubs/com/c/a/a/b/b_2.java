/*
 * Bridge: okhttputils' FileCallBack under the shrunk name the project calls it by, as an
 * okhttp3.Callback. It saves the response body to destDir/destName and reports on the main
 * thread: a(progress, total, id) = inProgress for every chunk written, a(Object) = onResponse
 * with the saved File, a(call, e) = onError (also for a non-2xx code or a cancelled call).
 */
package com.c.a.a.b;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import d.e_2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class b_2 implements Callback {
    private final String destDir;
    private final String destName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public b_2(String destDir, String destName) {
        this.destDir = destDir;
        this.destName = destName;
    }

    public void a(float progress, long total, int id) {
    }

    public abstract void a(e_2 call, Exception e);

    public abstract void a(Object file);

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
                        a(new e_2(call), new IOException("Canceled"));
                    } else {
                        a(file);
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
                        a(progress, total, 0);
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
                a(new e_2(call), e);
            }
        });
    }
}

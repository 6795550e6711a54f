/*
 * Writes a bitmap as a JPEG at quality 100 into a folder under the shared Pictures directory and
 * asks the media scanner to index it, returning the file, or null on an I/O error.
 */
package com.xb.topnews.cache;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageSaver {

    public static File saveBitmap(Context context, Bitmap bmp) {
        File out = null;
        try {
            String fileName = null;
            if (!TextUtils.isEmpty(null)) {
                fileName = String.format((String) null + "_%d.jpg", System.currentTimeMillis());
            } else {
                // The name is the current time in milliseconds plus .jpg, so two saves in the same
                // millisecond share a name and the later one overwrites the earlier.
                fileName = String.format("%d.jpg", System.currentTimeMillis());
            }

            File storagePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "funnygallery");

            // mkdirs also returns false when the folder already exists, so this only logs and
            // writing continues; a real failure surfaces as an IOException from the stream.
            if (!storagePath.mkdirs()) {
                Log.e("SignaturePad", "Directory not created");
            }

             out = new File(storagePath, fileName);
            FileOutputStream fos = new FileOutputStream(out);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

            // The scan broadcast makes the new file visible to gallery apps.
            Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScannerIntent.setData(Uri.fromFile(out));
            context.sendBroadcast(mediaScannerIntent);

            return out;

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

    }
}

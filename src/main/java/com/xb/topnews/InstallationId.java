/*
 * Returns a random UUID string kept in the app's files directory; the first call creates and
 * writes it, and later calls read the file back.
 */
package com.xb.topnews;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装ID
 */
public final class InstallationId {
    /**
     * Synchronized on the class, so two threads making the first call cannot each write a
     * different id.
     */
    public synchronized static String getInstallationId(Context context) {
        String installation;
        File installationFile = new File(context.getFilesDir(), "INSTALLATION_UUID");
        try {
            if (!installationFile.exists()) {
                installation = UUID.randomUUID().toString();
                FileOutputStream out = new FileOutputStream(installationFile);
                out.write(installation.getBytes());
                out.close();
            } else {
                RandomAccessFile file = new RandomAccessFile(installationFile, "r");
                byte[] bytes = new byte[(int) file.length()];
                file.readFully(bytes);
                file.close();
                installation = new String(bytes);
            }
        } catch (Exception e) {
            // Any I/O failure comes out as an unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
        return installation;
    }
}

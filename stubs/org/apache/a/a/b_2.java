/*
 * Bridge: commons-io's org.apache.commons.io.FileUtils under the shrunk name the project calls it
 * by. a(File,String,Charset) = writeStringToFile, a(File) = deleteDirectory, a(File,Charset) =
 * readFileToString, b(File) = readFileToByteArray, c(File) = sizeOfDirectory.
 */
package org.apache.a.a;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;

public final class b_2 {

    public static void a(File file, String data, Charset charset) throws IOException {
        FileUtils.writeStringToFile(file, data, charset);
    }

    public static void a(File directory) throws IOException {
        FileUtils.deleteDirectory(directory);
    }

    public static String a(File file, Charset charset) throws IOException {
        return FileUtils.readFileToString(file, charset);
    }

    public static byte[] b(File file) throws IOException {
        return FileUtils.readFileToByteArray(file);
    }

    public static long c(File directory) {
        return FileUtils.sizeOfDirectory(directory);
    }
}

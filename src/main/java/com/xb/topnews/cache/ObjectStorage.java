/*
 * Persists objects as Gson JSON in files in the app's private internal storage. writeObject
 * serializes an object and overwrites the file; readObject reads it back and parses it into the
 * requested class. Failures are logged or printed rather than thrown, so callers see null on a
 * read and nothing on a write.
 */
package com.xb.topnews.cache;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class ObjectStorage {


	public static <T> T readObject(Context context, String filename, Class<T> type) {

        // readFile joins lines without newlines, which JSON tolerates. An empty or missing file
        // gives "", which Gson parses to null, and malformed JSON is caught and also gives null.
        String json = readFile(context, filename);

        T result = null;

        Gson gson = new Gson();
        try {
            result = gson.fromJson(json, type);
        } catch (JsonSyntaxException ignored) {}

        return result;
    }

    private static String readFile(Context context, String key){
        StringBuffer data = new StringBuffer();
        try {
            InputStream in = context.openFileInput (key);

            if (in != null) {
                BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                String str;

                while ((str = reader.readLine()) != null) {
                    data.append(str);
                }

                in.close();
            }
        }
        catch (FileNotFoundException e) {
            // A missing file is created empty so the next read finds it, and "" is returned.
            Log.e("SerializeObject", "FileNot Found in ReadSettings filename = " + key);

            try {
                context.openFileOutput(key, Context.MODE_PRIVATE).close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        catch (IOException e) {
            Log.e("SerializeObject", "IO Error in ReadSettings filename = " + key);
        }

        return data.toString();
    }


    public static void writeObject (Context context, String filename, Object object) {

        FileOutputStream fout = null;
        OutputStreamWriter osw = null;
        // A null object serializes to the text null, which reads back as null.
        String result = new Gson().toJson(object);

        try {
            // MODE_PRIVATE truncates an existing file, so the old content is replaced rather than
            // appended to.
            fout = context.openFileOutput(filename, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fout);
            osw.write(result);
            osw.flush();

        } catch(Exception e) {
                e.printStackTrace();

        } finally {
            try {
                // Closing the writer flushes its buffer first; the underlying stream is then
                // closed as well.
                if (osw != null) {
                    osw.close();
                }

                if (fout != null) {
                    fout.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Saves lists as JSON and reads them back as arrays, one Gson instance for both. writeList writes
 * the whole list as a single compact line, and readArray parses only the first line of the file,
 * so the two formats match.
 */
package ir.tapsell.sdk.cache;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import ir.tapsell.sdk.log.CrashReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public class JsonStorage {

    /**
     * The exclusion strategy skips no field or class, and serializeNulls writes null fields as
     * JSON null instead of leaving them out.
     */
    public static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .serializeNulls()
            .create();

    /**
     * Throws only for a null context. A missing file, a read error or bad JSON is swallowed and
     * gives null, as does an empty file.
     */
    public static <A> A[] readArray(Context context, File file, Class<A[]> arrayClass) throws Throwable {
        if (context == null) {
            throw new Throwable("null context");
        }
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        A[] array = null;
        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            String json = bufferedReader.readLine();

            array = gson.fromJson(json, arrayClass);
        } catch (Throwable e) {

        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable t) {

                }
                bufferedReader = null;
            }

            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (Throwable t) {

                }
                fileReader = null;
            }
        }

        return array;
    }

    /**
     * Synchronized on the class, so two writes never interleave in one file. Creates missing
     * parent folders first. A write failure goes to CrashReporter and is not rethrown.
     */
    public static synchronized <T> void writeList(Context context, File file, List<T> list) throws Throwable {
        if (context == null) {
            throw new Throwable("null context");
        }
        File directory = file.getParentFile();
        if (directory != null) {
            if (!directory.exists()) directory.mkdirs();
        }
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(file);
            bufferedWriter = new BufferedWriter(fileWriter);
            bufferedWriter.write(gson.toJson(list));
            bufferedWriter.flush();
            // Cleared after closing, so the finally block only cleans up when the write failed
            // midway.
            bufferedWriter.close();
            bufferedWriter = null;
        } catch (Throwable t) {
            CrashReporter.report(t);
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.flush();
                } catch (Throwable f) {

                }
                try {
                    bufferedWriter.close();
                } catch (Throwable f) {

                }
                bufferedWriter = null;
            }

            if (fileWriter != null) {
                try {
                    fileWriter.flush();
                } catch (Throwable f) {

                }
                try {
                    fileWriter.close();
                } catch (Throwable f) {

                }
                fileWriter = null;
            }
        }

    }
}

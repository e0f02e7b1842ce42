/*
 * Reads the shared user id from a hidden file at the external storage root and falls back to a
 * random UUID when there is none. writeToSDFile stores an id in that file, and
 * checkWriteExternalPermission reports whether this app holds the write permission. getUUID never
 * writes, so a new id is shared only once a caller writes it.
 */
package com.ixdanix.spilsdk.utils.userid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * Gives the user id shared by the games on this device: the one kept on external storage, or a new
 * one.
 */
public class UserIDGenerator {

    private static final String UID_FILE = ".shared_uid";

    public static String getUUID(Context context) {
        LoggingUtil.v("Called UserIDGenerator.getUUID(Context context)");
        File file = new File(Environment.getExternalStorageDirectory(), UID_FILE);
        try {
            // Surrounding whitespace is trimmed, so a blank file counts as having no id.
            String uid = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            if (uid.length() > 0) {
                return uid;
            }
        } catch (IOException | SecurityException e) {
            LoggingUtil.d("no shared uid on external storage");
        }
        // Each call without a stored id returns a different UUID.
        return UUID.randomUUID().toString();
    }

    public static boolean checkWriteExternalPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void writeToSDFile(String uid) {
        File file = new File(Environment.getExternalStorageDirectory(), UID_FILE);
        // The file is overwritten and the stream is closed by try-with-resources; a failed write
        // is only logged.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(uid.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LoggingUtil.w("could not write the shared uid: " + e.getMessage());
        }
    }
}

/*
 * Deletes a file at once, or schedules deletion for when the JVM exits; a null file is ignored and
 * a permission refusal is only logged.
 */
package com.cyrabex.clientstat.utils;

import java.io.File;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public static void delFile(File file) {

        if (file == null) {
            return;
        }

        try {
            boolean delSuc = file.delete();

            if (!delSuc){
                file.deleteOnExit();
            }

        } catch (SecurityException e) {
            Logger.e(TAG, "There are no permission to delete file '%s'", file.getAbsoluteFile());
        }
    }
}

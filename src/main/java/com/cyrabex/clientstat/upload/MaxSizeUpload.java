package com.cyrabex.clientstat.upload;

import com.cyrabex.clientstat.utils.Logger;

import java.io.File;

public class MaxSizeUpload implements UploadStrategy {

    private static final String TAG = "MaxSizeUpload";

    private static final int DEFAULT_MAX_FILE_SIZE = 5 * 1024; //5k

    private int maxFileSize = 0;

    /**
     * A non-positive size falls back to 5 * 1024 bytes, so the limit is always above zero.
     */
    public MaxSizeUpload(int fileSize) {

        if (fileSize <= 0) {
            Logger.e(TAG, "can't set file limit size {'%s'} less than 0, use the default value {'%s'}.", fileSize,
                DEFAULT_MAX_FILE_SIZE);
            fileSize = DEFAULT_MAX_FILE_SIZE;
        }

        this.maxFileSize = fileSize;
    }

    /**
     *
     * @param eventFile the param is useful.
     * @return the eventFile not null and eventFile exists and satisfied is true, else false.
     */
    @Override
    public boolean isSatisfied(File eventFile) {
        if (eventFile == null || !eventFile.exists()) {
            return false;
        }

        // Upload once the file reaches the limit, e.g. a 5120-byte file meets the 5k default.
        return eventFile.length() >= maxFileSize;
    }
}

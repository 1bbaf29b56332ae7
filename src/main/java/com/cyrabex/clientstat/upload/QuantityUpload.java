/*
 * Counts how many times each event file name is checked and reports true once that name reaches
 * countLimit checks, then starts its count again.
 */
package com.cyrabex.clientstat.upload;

import android.support.v4.util.ArrayMap;

import com.cyrabex.clientstat.utils.Logger;

import java.io.File;

public class QuantityUpload implements UploadStrategy {

    private static final String TAG = "QuantityUpload";
    private int countLimit;
    private ArrayMap<String, Integer> fileCountMap;

    public QuantityUpload(int count) {
        this.countLimit = count;
        fileCountMap = new ArrayMap<>(2);
    }

    @Override
    public boolean isSatisfied(File eventFile) {

        if (eventFile == null || !eventFile.exists()) {
            Logger.e(TAG, "the param event file is null or not exist.");
            return false;
        }

        String fileName = eventFile.getName();

        // Counts are keyed by file name only, so with a limit of 3, successive calls for one name
        // return false, false, true, and the fourth starts again at 1.
        if (fileCountMap.containsKey(fileName)) {
            int nowCount = fileCountMap.get(fileName) + 1;
            if (nowCount >= countLimit) {
                // Removing the entry resets the cycle so the next check begins a fresh count.
                fileCountMap.remove(fileName);
                return true;
            } else {
                fileCountMap.put(fileName, nowCount);
                return false;
            }
        } else {
            fileCountMap.put(fileName, 1);
            return false;
        }
    }
}

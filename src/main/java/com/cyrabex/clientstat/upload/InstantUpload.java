package com.cyrabex.clientstat.upload;

import java.io.File;

/**
 * Uploads on every check, whatever the file holds or whether it exists.
 */
public class InstantUpload implements UploadStrategy {

    /**
     * it always return true, indicate that it's satisfied the upload strategy requirement.
     */
    @Override public boolean isSatisfied(File eventFile) {
        return true;
    }
}

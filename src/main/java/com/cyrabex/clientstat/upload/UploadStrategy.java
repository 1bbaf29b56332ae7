/*
 * Decides from an event file whether the upload condition currently holds.
 */
package com.cyrabex.clientstat.upload;

import java.io.File;

public interface UploadStrategy {
    public boolean isSatisfied(File eventFile);
}

/*
 * Checks the two upload strategies against temporary files of exact sizes. MaxSizeUpload must be
 * met once a file reaches its limit, and QuantityUpload on every third check of the same file.
 */
package com.cyrabex.clientstat.upload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadStrategyTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void maxSizeIsMetAtItsLimitAndFallsBackToFiveKb() throws Exception {
        File small = fileOfSize("small", 9);
        // A 9-byte file meets a limit of 9 but not a limit of 10, so the rule is size >= limit.
        assertFalse(new MaxSizeUpload(10).isSatisfied(small));
        assertTrue(new MaxSizeUpload(9).isSatisfied(small));
        // A limit of 0 or -1 falls back to 5120 bytes: 5119 bytes fall short and 5120 bytes meet
        // it.
        assertFalse(new MaxSizeUpload(0).isSatisfied(fileOfSize("under", 5 * 1024 - 1)));
        assertTrue(new MaxSizeUpload(-1).isSatisfied(fileOfSize("full", 5 * 1024)));
        assertFalse(new MaxSizeUpload(1).isSatisfied(new File(folder.getRoot(), "missing")));
    }

    @Test
    public void quantityIsMetOnEveryNthCheckOfOneFile() throws Exception {
        QuantityUpload upload = new QuantityUpload(3);
        File first = fileOfSize("first", 1);
        File second = fileOfSize("second", 1);
        // Checks of second do not add to first's count. First is met on its own third check, and
        // its count starts over after that.
        assertFalse(upload.isSatisfied(first));
        assertFalse(upload.isSatisfied(first));
        assertFalse(upload.isSatisfied(second));
        assertTrue(upload.isSatisfied(first));
        assertFalse(upload.isSatisfied(first));
        assertFalse(upload.isSatisfied(new File(folder.getRoot(), "missing")));
    }

    /**
     * setLength makes a file of exactly that many bytes.
     */
    private File fileOfSize(String name, int size) throws IOException {
        File file = folder.newFile(name);
        RandomAccessFile access = new RandomAccessFile(file, "rw");
        access.setLength(size);
        access.close();
        return file;
    }
}

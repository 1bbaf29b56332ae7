/*
 * Checks DefaultEventFileProvider both directly and through a proxy's writer. It covers where
 * files go with and without external storage permission, that list returns only this process's
 * files, and how single and bulk deletes behave.
 */
package com.cyrabex.clientstat;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.cyrabex.clientstat.config.StatConfig;
import com.cyrabex.clientstat.internal.DefaultEventFileProvider;
import com.cyrabex.clientstat.internal.EventFileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The event files of this process, as the writer's provider lists, makes and deletes them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventFileProviderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withoutPermissionTheWriterKeepsThisProcessFilesInTheAppDir() throws Exception {
        // A new StatConfig has no upload strategies, and the written file is expected to stay for
        // the checks below.
        StatProxy proxy = new StatProxy();
        proxy.setStatConfig(new StatConfig());
        proxy.onEvent(app, "click", null);
        Poll.eventLines(proxy, 1);
        EventFileProvider provider = proxy.getEventHandler().getEventWriter().getEventFileProvider();

        File written = provider.list().get(0);
        // Without WRITE_EXTERNAL_STORAGE, the file lies in client_stat under the app's files
        // directory.
        assertEquals(new File(app.getFilesDir(), "client_stat"), written.getParentFile());
        // Named to look like another process's file; list must leave it out, while clearEventFiles
        // still deletes it.
        File otherProcess = new File(written.getParentFile(), "999-1.event");
        assertTrue(otherProcess.createNewFile());
        // Two calls in a row must give different files, and both count as this process's files.
        File created = provider.newEventFile();
        File next = provider.newEventFile();
        assertNotEquals(created, next);
        assertEquals(new HashSet<File>(Arrays.asList(written, created, next)), new HashSet<File>(provider.list()));

        provider.delEventFile(written);
        assertFalse(written.exists());
        provider.clearEventFiles();
        assertFalse(created.exists());
        assertFalse(otherProcess.exists());
    }

    @Test
    public void withPermissionFilesGoToTheDownloadDir() throws Exception {
        // The permission is granted through Robolectric before the provider is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DefaultEventFileProvider provider = new DefaultEventFileProvider(app);

        File file = provider.newEventFile();
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        assertTrue(file.getPath(), file.getPath().startsWith(downloads));
        // Exactly one file is listed, so the download directory holds no other event files at this
        // point.
        assertEquals(Arrays.asList(file), provider.list());
        provider.clearEventFiles();
        assertFalse(file.exists());
    }
}

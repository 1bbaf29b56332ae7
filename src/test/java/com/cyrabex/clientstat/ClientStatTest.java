/*
 * Runs the SDK end to end against the stub statistics server, which is started as a separate JVM
 * process. The test configures instant upload to that server, sets location, user and time
 * difference, sends events, and reads each uploaded event line from the server's stdout. That
 * output arrives through a queue filled by a reader thread, and the process is destroyed after
 * each test.
 */
package com.cyrabex.clientstat;

import android.app.Application;

import com.cyrabex.clientstat.config.StatConfig;
import com.cyrabex.clientstat.upload.InstantUpload;
import com.cyrabex.clientstat.upload.UploadStrategy;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The whole path of an app's calls: ClientStat, the writer thread, the event file and the upload
 * to the server stand-in, run as the README starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStatTest {

    private Process server;

    @After
    public void stopServer() {
        // Null if startServer failed before the process started.
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void eventsCarryUserDataAndAreUploadedFileByFile() throws Exception {
        int port = freePort();
        BlockingQueue<String> received = startServer(port);
        // Waits up to 60 seconds for the server's startup line, since the stub is compiled at
        // launch; a timeout gives null and fails the test.
        assertTrue(received.poll(60, TimeUnit.SECONDS).startsWith("StatServer listening"));

        StatConfig config = new StatConfig();
        // With InstantUpload as the only strategy, each written event is expected to be uploaded
        // right away.
        config.setUploadStrategies(new ArrayList<UploadStrategy>(Collections.singletonList(new InstantUpload())));
        config.setUploadUrl("http://127.0.0.1:" + port + "/events");
        ClientStat.initWithConfig(config);
        // The event is still expected at the server below, so this call with null must leave the
        // config set above in place.
        ClientStat.initWithConfig(null);
        // Expected on the event as the string "121.5,31.2", longitude first.
        ClientStat.setLocation(121.5, 31.2);
        ClientStat.onUserSignIn("user-1");
        ClientStat.setTimeDiff(30);
        Application app = RuntimeEnvironment.getApplication();
        // A null context: the first line the server prints must be the click event, so this event
        // is expected never to reach the server.
        ClientStat.onEvent(null, "dropped");
        ClientStat.onEvent(app, "click", Collections.singletonMap("page", "home"));

        JsonObject event = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("click", event.get("event_key").getAsString());
        assertEquals("home", event.getAsJsonObject("params").get("page").getAsString());
        // A plain event has type 1 and value 1.
        assertEquals(1, event.get("event_type").getAsInt());
        assertEquals(1, event.get("event_value").getAsLong());
        assertTrue(event.get("event_time").getAsLong() > 0);
        JsonObject deviceInfo = event.getAsJsonObject("deviceInfo");
        assertEquals("121.5,31.2", deviceInfo.get("lnglat").getAsString());
        assertEquals("user-1", deviceInfo.get("udid").getAsString());
        assertEquals(30, deviceInfo.get("time_diff").getAsInt());
        // Waits until the handler logs that the uploaded file was deleted, so the next event goes
        // to a new file.
        assertTrue(Poll.logged("DefaultEventHandler", "delete event file success"));

        ClientStat.onUserSignOff();
        ClientStat.onEvent(app, "second");
        event = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("second", event.get("event_key").getAsString());
        // After sign-off the user id is an empty string. Gson leaves out null fields by default,
        // so a null udid would have no key here.
        assertEquals("", event.getAsJsonObject("deviceInfo").get("udid").getAsString());
    }

    private BlockingQueue<String> startServer(int port) throws IOException {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Launches the stub with the current JDK in single-file source mode. The relative path
        // resolves against the working directory, which must contain stubs.
        server = new ProcessBuilder(java, "stubs/StatServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(
                new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        // Drains the server's merged output into the queue so the process never blocks on a full
        // pipe; the loop ends when the stream closes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (IOException ignored) {
                    // the server was stopped
                }
            }
        }).start();
        return lines;
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. Closing the socket frees that port again,
        // either for the server or, in StatProxyTest, as a port with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }
}

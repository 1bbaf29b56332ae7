/*
 * Drives a private StatProxy, not ClientStat's shared one, and checks the lines its writer thread
 * appends. Timed events must carry their measured duration and value events their value, and files
 * must remain when an upload cannot happen. Each test starts with a new proxy and an empty
 * StatConfig, and Poll bounds every wait for background work.
 */
package com.cyrabex.clientstat;

import android.app.Application;
import android.net.ConnectivityManager;

import com.cyrabex.clientstat.config.StatConfig;
import com.cyrabex.clientstat.upload.InstantUpload;
import com.cyrabex.clientstat.upload.UploadStrategy;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Timed and value events, and uploads that fail, on a fresh proxy with its own writer thread.
 */
@RunWith(RobolectricTestRunner.class)
public class StatProxyTest {

    private Application app;
    private StatProxy proxy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        proxy = new StatProxy();
        proxy.setStatConfig(new StatConfig());
    }

    @Test
    public void timedEventCarriesItsDurationOncePerBegin() throws Exception {
        // An end without a begin is expected to write nothing, since only two lines appear in all.
        proxy.onEventEnd(app, "never-begun", null);
        proxy.onEventBegin(app, "load");
        // Makes the recorded duration at least 50.
        Thread.sleep(50);
        proxy.onEventEnd(app, "load", Collections.singletonMap("page", "home"));
        // A second end for a single begin must add no event.
        proxy.onEventEnd(app, "load", null);
        proxy.onEvent(app, "marker", null);

        // Returns once two lines exist. The exact size check then shows that no third line had
        // been written by then, and marker coming second shows that events keep their call order.
        List<String> lines = Poll.eventLines(proxy, 2);
        assertEquals(2, lines.size());
        JsonObject event = JsonParser.parseString(lines.get(0)).getAsJsonObject();
        assertEquals("load", event.get("event_key").getAsString());
        assertEquals("home", event.getAsJsonObject("params").get("page").getAsString());
        assertEquals(2, event.get("event_type").getAsInt());
        long duration = event.get("event_value").getAsLong();
        // The upper bound only rules out values far above the sleep.
        assertTrue(String.valueOf(duration), duration >= 50 && duration < 10000);
        assertEquals("marker", JsonParser.parseString(lines.get(1)).getAsJsonObject().get("event_key").getAsString());
    }

    @Test
    public void valueEventCarriesItsValue() throws Exception {
        proxy.onEventValue(app, "score", null, 42);

        JsonObject event = JsonParser.parseString(Poll.eventLines(proxy, 1).get(0)).getAsJsonObject();
        assertEquals("score", event.get("event_key").getAsString());
        assertEquals(2, event.get("event_type").getAsInt());
        assertEquals(42, event.get("event_value").getAsLong());
    }

    @Test
    public void fileStaysWhenNoServerAnswers() throws Exception {
        // EventFileUploader reads the URL from ClientStat's shared proxy, not from this proxy, so
        // the URL is set there. The free port has nothing listening, so the connection is refused
        // and reported as an IOException failure.
        ClientStat.getStatProxy().getStatConfig().setUploadUrl("http://127.0.0.1:" + ClientStatTest.freePort() + "/");
        proxy.getStatConfig().setUploadStrategies(Collections.<UploadStrategy>singletonList(new InstantUpload()));
        proxy.onEvent(app, "kept", null);

        assertTrue(Poll.logged("DefaultEventHandler", "upload file failed"));
        // The failed upload leaves the file in place with its one line.
        assertEquals(1, Poll.eventLines(proxy, 1).size());
    }

    @Test
    public void fileStaysWhenOffline() throws Exception {
        // No active network makes DeviceUtil.isNetAvailable return false.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        proxy.getStatConfig().setUploadStrategies(Collections.<UploadStrategy>singletonList(new InstantUpload()));
        proxy.onEvent(app, "kept", null);

        assertTrue(Poll.logged("DefaultEventHandler", "net is not available"));
        assertEquals(1, Poll.eventLines(proxy, 1).size());
    }
}

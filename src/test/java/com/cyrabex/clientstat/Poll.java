package com.cyrabex.clientstat;

import com.cyrabex.clientstat.internal.EventWriter;

import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Bounded waits for what the SDK's background threads write.
 */
final class Poll {

    /**
     * Bounds every wait at 10 s, so a stuck background thread fails the test instead of hanging
     * it.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    /** The event lines in the proxy's event files, once there are at least {@code count}. */
    static List<String> eventLines(StatProxy proxy, int count) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            List<String> lines = new ArrayList<String>();
            // The writer can be null until the proxy sets it up, so it is looked up again on each
            // round.
            EventWriter writer = proxy.getEventHandler().getEventWriter();
            if (writer != null) {
                for (File file : writer.getEventFileProvider().list()) {
                    lines.addAll(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
                }
            }
            // On timeout this returns fewer lines than asked for, and the callers assert the
            // count.
            if (lines.size() >= count || System.currentTimeMillis() > deadline) {
                return lines;
            }
            // Checks again every 20 ms.
            Thread.sleep(20);
        }
    }

    /** Whether a message of the tag containing {@code text} was logged in time. */
    static boolean logged(String tag, String text) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Returns false after the deadline instead of throwing.
        while (System.currentTimeMillis() < deadline) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }
}

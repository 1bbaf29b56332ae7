package com.cyrabex.clientstat.serializer;

import com.cyrabex.clientstat.event.Event;

/**
 * Turns one event into the text form that gets stored before upload.
 */
public interface Serializer {
    /**
     * serialize the event to a String
     */
    public String serialize(Event event);
}

package com.cyrabex.clientstat.serializer;

import com.cyrabex.clientstat.event.Event;
import com.google.gson.Gson;

/**
 * Serializes an event to one line of JSON through Gson.
 */
public class GsonSerializer implements Serializer {

    /**
     * One Gson instance is reused for every event, since Gson is thread safe.
     */
    private final Gson gson = new Gson();

    @Override
    public String serialize(Event event) {
        return gson.toJson(event);
    }
}

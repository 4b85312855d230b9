package com.meldalor.model;

import java.util.List;

/**
 * The events come grouped by sport name, each child after its parent.
 */
public class EventsResponse extends BaseServerResponse {
    private List<Event> events;
    private long update;

    public List<Event> getEvents() {
        return events;
    }

    public long getUpdate() {
        return update;
    }
}

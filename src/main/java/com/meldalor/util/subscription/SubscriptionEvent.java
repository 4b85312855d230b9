/*
 * Takes a snapshot of a subscribed event's id, name and score from an Event at construction. The
 * Event itself is transient, so Java serialization drops it and getEvent returns null on a
 * deserialized copy.
 */
package com.meldalor.util.subscription;

import com.meldalor.model.Event;

import java.io.Serializable;

public class SubscriptionEvent implements Serializable {

    private final int eventId;

    private final String eventName;

    private final String score;

    private final transient Event event;

    public SubscriptionEvent(Event event) {
        this.eventId = event.getId();
        this.eventName = event.getName();
        this.score = event.getScore();
        this.event = event;
    }

    public int getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getScore() {
        return score;
    }

    public Event getEvent() {
        return event;
    }
}

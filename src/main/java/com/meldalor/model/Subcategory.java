/*
 * A named group of quotes. The fields sent by the server have only getters, while the client-side
 * state has setters.
 */
package com.meldalor.model;

import java.util.List;

/**
 * type 1 is a handicap, 2 a total. lineType, eventId, expanded and updated are set on the client.
 */
public class Subcategory {
    private int id;
    private String name;
    /**
     * This class gives no meaning to codes other than 1 and 2.
     */
    private int type;
    /**
     * The getter returns the list itself, so any change made to it changes this group.
     */
    private List<Quote> quotes;
    private LineType lineType;
    /**
     * Ties the group back to its event by id, so the group can be handled apart from the event
     * object.
     */
    private int eventId;
    /**
     * Both flags stay false until the client sets them.
     */
    private boolean expanded;
    private boolean updated;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    public LineType getLineType() {
        return lineType;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}

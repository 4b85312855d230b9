/*
 * Server reply for one event's quotes. Gson fills the quote and subcategory lists from the keys
 * Quotes and Subcategories, and fills the event's details from flat fields. getEvent assembles
 * those flat fields into a fresh Event on each call, and getLineType converts the stored line type
 * text through LineType.fromString on each call. The update value and the optional tv number are
 * carried as received.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuotesResponse extends BaseServerResponse {
	/**
	 * Null when the reply has no Quotes key, because the field has no default.
	 */
	@SerializedName("Quotes") private List<Quote> quotes;
	@SerializedName("Subcategories") private List<Subcategory> subcategories;
    private String eventName;
    private String eventDate;
    private String eventTeam1;
    private String eventTeam2;
    private String eventScore;
    private String eventComment;
    private String eventTimer;
    private String sport;
    private int sportKind;
    private int eventId;
    private String lineType;
    private int eventParentId;
    /**
     * Update marker from the server; getEvent does not copy it into the Event.
     */
    private long update;
    private boolean eventBlocked;
    /**
     * Boxed, so an absent value stays null instead of becoming 0.
     */
    private Integer tv;

    public List<Quote> getQuotes() {
        return quotes;
    }

    public void setQuotes(List<Quote> quotes) {
        this.quotes = quotes;
    }

    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    public void setSubcategories(List<Subcategory> subcategories) {
        this.subcategories = subcategories;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getEventTeam1() {
        return eventTeam1;
    }

    public void setEventTeam1(String eventTeam1) {
        this.eventTeam1 = eventTeam1;
    }

    public String getEventTeam2() {
        return eventTeam2;
    }

    public void setEventTeam2(String eventTeam2) {
        this.eventTeam2 = eventTeam2;
    }

    public String getEventScore() {
        return eventScore;
    }

    public void setEventScore(String eventScore) {
        this.eventScore = eventScore;
    }

    public String getEventComment() {
        return eventComment;
    }

    public void setEventComment(String eventComment) {
        this.eventComment = eventComment;
    }

    public String getEventTimer() {
        return eventTimer;
    }

    public void setEventTimer(String eventTimer) {
        this.eventTimer = eventTimer;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public int getEventParentId() {
        return eventParentId;
    }

    public void setEventParentId(int eventParentId) {
        this.eventParentId = eventParentId;
    }

    public long getUpdate() {
        return update;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public boolean isEventBlocked() {
        return eventBlocked;
    }

    public void setEventBlocked(boolean eventBlocked) {
        this.eventBlocked = eventBlocked;
    }

    public Integer getTv() {
		return tv;
	}

	public void setTv(Integer tv) {
		this.tv = tv;
	}

    /**
     * Builds a new Event on every call, so edits to the returned object do not reach this
     * response; update, lineType and tv are not copied into it.
     */
    public Event getEvent() {
        Event event = new Event();
        event.setId(eventId);
        event.setName(eventName);
        event.setDate(eventDate);
        event.setTeam1(eventTeam1);
        event.setTeam2(eventTeam2);
        event.setScore(eventScore);
        event.setComment(eventComment);
        event.setTimer(eventTimer);
        event.setSportName(sport);
        event.setSportKind(sportKind);
        event.setBlocked(eventBlocked);
        event.setParentId(eventParentId);

        return event;
    }

    public int getSportKind() {
        return sportKind;
    }

    public void setSportKind(int sportKind) {
        this.sportKind = sportKind;
    }

    /**
     * Parses the raw text on every call; the result for a null or unknown string is whatever
     * LineType.fromString returns.
     */
    public LineType getLineType() {
        return LineType.fromString(lineType);
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }
}

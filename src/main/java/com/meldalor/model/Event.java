/*
 * A line event with its teams, score, timing, sport and blocked flag. Most fields have setters, so
 * the client can fill in or change an event after it arrives. A child points to its parent in two
 * ways: by parentId, sent by the server, and by the parent reference, which the client sets. The
 * class extends BaseCheckableEntity, and toString yields only the name.
 */
package com.meldalor.model;

/**
 * One event of the line. time is the minutes to the start; parent is set on the client only.
 */
public class Event extends BaseCheckableEntity {
    /**
     * The event number shown to the user, a numeric string.
     */
    public String number;
    private int id;
    private String name;
    private int time;
    private String date;
    private String team1;
    private String team2;
    private String score;
    private String comment;
    private String timer;
    private String sportName;
    private int sportId;
    private int sportKind;
    /**
     * The server's link to the parent event; the parent field holds the object for the same link
     * once the client sets it.
     */
    private int parentId;
    private boolean blocked;
    /**
     * Holds a direct reference, so a chain of events can be walked without searching the list.
     * Nothing in this class keeps it in step with parentId.
     */
    private Event parent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the public field number, which callers may also read or write directly.
     */
    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTeam1() {
        return team1;
    }

    public void setTeam1(String team1) {
        this.team1 = team1;
    }

    public String getTeam2() {
        return team2;
    }

    public void setTeam2(String team2) {
        this.team2 = team2;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public int getSportKind() {
        return sportKind;
    }

    public void setSportKind(int sportKind) {
        this.sportKind = sportKind;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Event getParent() {
        return parent;
    }

    public void setParent(Event parent) {
        this.parent = parent;
    }

    /**
     * Returns only the name, so team names, number and date take no part in text matching.
     */
    @Override
    public String toString() {
        // The events filter matches on this text.
        return name;
    }
}

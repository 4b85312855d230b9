package com.meldalor.model;

/**
 * One event of a placed toto ticket. bet is the ticked outcomes, such as "1X".
 */
public class TotoTicketEvent {
    private String date;
    private String eventName;
    private String bet;
    private String score;
    private boolean won;

    public String getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public String getBet() {
        return bet;
    }

    public String getScore() {
        return score;
    }

    public boolean isWon() {
        return won;
    }
}

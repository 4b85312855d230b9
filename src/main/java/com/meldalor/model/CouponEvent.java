/*
 * Read-only record of one coupon line: the event and bet names, date, quote and score as strings,
 * and an int result code.
 */
package com.meldalor.model;

/**
 * One part of a coupon. result: 0 not calculated, 1 won, 2 returned, 3 lost, 4 annulled.
 */
public class CouponEvent {
    private String date;
    private String eventName;
    private String betName;
    /**
     * The quote stays a string, so no number parsing happens here.
     */
    private String quote;
    private String score;
    private int result;

    public String getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public String getBetName() {
        return betName;
    }

    public String getQuote() {
        return quote;
    }

    public String getScore() {
        return score;
    }

    public int getResult() {
        return result;
    }
}

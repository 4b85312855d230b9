/*
 * Holds one selection in the cart: the event, the chosen quote, the line type and an optional
 * subcategory. Two flags, conflicted and recommended, start false. BetWrapper copies ids and names
 * from these parts when it is built, and BetsRequestBody.isRecommended reads the recommended flag
 * through the wrapper.
 */
package com.meldalor.model;

public class Bet {

    private Event event;
    private Quote quote;
    private LineType lineType;
    private Subcategory subcategory;
    private boolean conflicted = false;
    private boolean recommended = false;

    /**
     * Leaves all four references null; event, quote and line type must be set before the Bet is
     * wrapped in a BetWrapper.
     */
    public Bet() {
    }

    public Bet(Event event, Quote quote, LineType lineType, Subcategory subcategory) {
        this.event = event;
        this.quote = quote;
        this.lineType = lineType;
        this.subcategory = subcategory;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public Quote getQuote() {
        return quote;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    public Subcategory getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(Subcategory subcategory) {
        this.subcategory = subcategory;
    }

    public LineType getLineType() {
        return lineType;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    public boolean isConflicted() {
        return conflicted;
    }

    public void setConflicted(boolean conflicted) {
        this.conflicted = conflicted;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }
}

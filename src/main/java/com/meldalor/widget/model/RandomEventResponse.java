/*
 * Holds the event and its list of quotes, and finds the three outcome quotes, named "1", "X" and
 * "2", by their names through one linear search.
 */
package com.meldalor.widget.model;

import com.meldalor.model.BaseServerResponse;
import com.meldalor.model.Event;
import com.meldalor.model.Quote;

import java.util.List;

/**
 * The widget's live event.
 */
public class RandomEventResponse extends BaseServerResponse {
    private Event event;
    private List<Quote> quotes;

    public Event getEvent() {
        return event;
    }

    public List<Quote> getQuotes() {
        return quotes;
    }

    public Quote getWin1Quote() {
        return findQuoteByName("1");
    }

    public Quote getWinXQuote() {
        return findQuoteByName("X");
    }

    public Quote getWin2Quote() {
        return findQuoteByName("2");
    }

    /**
     * The first quote with exactly this name, or null.
     */
    public Quote findQuoteByName(String name) {
        // With no quotes list every lookup answers null.
        if (quotes != null) {
            for (Quote quote : quotes) {
                // The match is exact and case-sensitive, and the first match wins when names
                // repeat.
                if (name.equals(quote.getName())) {
                    return quote;
                }
            }
        }
        return null;
    }
}

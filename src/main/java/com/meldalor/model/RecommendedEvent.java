/*
 * An Event with three quote lists (quotes, hand, total), a scoreUpdated flag, its own line type
 * text, and a cached check of whether the main quotes lack every X-related outcome.
 */
package com.meldalor.model;

import java.util.Collections;
import java.util.List;

public class RecommendedEvent extends Event {
    public List<Quote> quotes = Collections.emptyList();
    public List<Quote> hand = Collections.emptyList();
    public List<Quote> total = Collections.emptyList();
    public boolean scoreUpdated;
    private Boolean withoutX;
    private String lineType;

    /**
     * Computed on first call and cached in the boxed field, so later changes to quotes are not
     * seen. Example: quotes named 1 and 2 give true; adding one named X gives false.
     */
    public boolean isWithoutX() {
        if (withoutX == null) {
            withoutX = isQuotesWithoutX();
        }

        return withoutX;
    }

    /**
     * An empty list gives true; a quote with a null name throws NullPointerException.
     */
    private boolean isQuotesWithoutX() {
        for (Quote quote : quotes) {
            String quoteName = quote.getName();
            if (quoteName.equals("X") || quoteName.equals("1X") ||
                    quoteName.equals("12") || quoteName.equals("X2")) {
                return false;
            }
        }

        return true;
    }

    public LineType getLineType() {
        return LineType.fromString(lineType);
    }

    public void setLineType(String lineType) {
        this.lineType = lineType;
    }
}

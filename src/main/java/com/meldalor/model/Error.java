/*
 * Describes one server error: a numeric id compared against the constants here, a message, an
 * all-up flag and an optional list of Change entries. Each Change carries one affected selection
 * as the server reports it: the event, quote text, numeric value and param, plus flags for whether
 * the param or the quote changed. The class only holds data, and toString prints the id and the
 * message.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Inside this package the simple name Error refers to this class and hides java.lang.Error, so
 * code here must fully qualify the latter.
 */
public class Error implements Serializable {

    /**
     * These codes are compared with getId(). They are not listed in numeric order:
     * HISTORY_MEX_DEPTH is 10 but comes before QUOTE_FINISHED at 9, and 8 has no constant here.
     */
    public static final int AUTH_FAILED = 1;
    public static final int WRONG_JSON = 2;
    public static final int BAD_REQUEST = 3;
    public static final int EVENTS_OUTDATED = 4;
    public static final int EVENT_FINISHED = 5;
    public static final int QUOTE_CHANGED = 6;
    public static final int EVENT_BLOCKED = 7;
    public static final int HISTORY_MEX_DEPTH = 10;
    public static final int QUOTE_FINISHED = 9;
    public static final int ERROR_BET_SUM = 55;
    public static final int ERROR_SYSTEM_BET_SUM = 56;
    public static final int ERROR_BET_SUM_OVER = 57;
    public static final int NO_RESPONSE_FROM_SERVER = 32;
    public static final int QIWI_ERROR = 42;

    private List<Change> changes;
    private int id;
    private String message;
    /**
     * No SerializedName is given, so Gson maps this field to the JSON key "isAllUp"; the accessors
     * are isAllUp() and setAllUp().
     */
    private boolean isAllUp;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Change> getChanges() {
        return changes;
    }

    public void setChanges(List<Change> changes) {
        this.changes = changes;
    }

    @Override
    public String toString() {
        // Prints the int id in decimal, e.g. "[ID: 4 Message: ...]"; a null message prints as
        // "null".
        return String.format("[ID: %s Message: %s]", id, message);
    }

    public boolean isAllUp() {
        return isAllUp;
    }

    public void setAllUp(boolean allUp) {
        isAllUp = allUp;
    }

    /**
     * Fields missing from the data keep Java defaults: false, zero or null.
     */
    public static class Change {

        /**
         * Sent and read under the short key "p", the same key BetWrapper.param uses in the bet
         * request.
         */
        @SerializedName("p")
        private String param;
        private String eventName;
        private String cartQuoteName;
        private String cartEventName;
        private boolean paramChanged;
        private boolean quoteChanged;
        private int eventId;
        private String quote;
        private double value;
        private int type;
        private boolean live;

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getCartEventName() {
            return cartEventName;
        }

        public void setCartEventName(String cartEventName) {
            this.cartEventName = cartEventName;
        }

        public String getCartQuoteName() {
            return cartQuoteName;
        }

        public void setCartQuoteName(String cartQuoteName) {
            this.cartQuoteName = cartQuoteName;
        }

        public boolean isParamChanged() {
            return paramChanged;
        }

        public void setParamChanged(boolean paramChanged) {
            this.paramChanged = paramChanged;
        }

        public boolean isQuoteChanged() {
            return quoteChanged;
        }

        public void setQuoteChanged(boolean quoteChanged) {
            this.quoteChanged = quoteChanged;
        }

        public int getEventId() {
            return eventId;
        }

        public void setEventId(int eventId) {
            this.eventId = eventId;
        }

        public String getQuote() {
            return quote;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        public double getValue() {
            return value;
        }

        public void setValue(double value) {
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getEventName() {
            return eventName;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public boolean isLive() {
            return live;
        }
    }
}

/*
 * Builds the request body for placing bets: auth data, a list of BetWrapper entries and optional
 * flex settings. Each BetWrapper copies ids, names, the quote text and the param from a Bet when
 * it is constructed, so later changes to the Bet's event or quote do not reach those copied
 * values. The transient fields, the quote name and the Bet itself, are left out when Gson
 * serializes, and param goes on the wire as "p". isRecommended walks the wrapped Bets, which is
 * why each wrapper keeps its Bet.
 */
package com.meldalor.model;

import com.meldalor.util.Authorization;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BetsRequestBody {

    private Authorization.AuthRequest auth;
    @SerializedName("bets")
    private List<BetWrapper> bets;
    /**
     * Both are null by default; with Gson's default settings null fields are left out of the JSON.
     * isFlexParam reads null as false.
     */
    private Boolean flexParam = null;
    private String flexBet = null;

    public BetsRequestBody() {
    }

    public BetsRequestBody(List<BetWrapper> bets) {
        this.bets = bets;
    }

    public List<BetWrapper> getBets() {
        return bets;
    }

    public void setBets(List<BetWrapper> bets) {
        this.bets = bets;
    }

    public Authorization.AuthRequest getAuth() {
        return auth;
    }

    public void setAuth(Authorization.AuthRequest auth) {
        this.auth = auth;
    }

    public static class BetWrapper {

        private String lineType;
        private int eventId;
        private int quoteId;
        @SerializedName("p")
        private String param;
        /**
         * volatile, so a quote stored by setQuote on one thread is visible to others.
         */
        private volatile String quote;
        private String subName;

        /**
         * transient, so Gson leaves it out of the JSON, while eventName below is sent.
         */
        private transient String quoteName;
        private String eventName;
        /**
         * The source Bet, transient so it is not serialized; isRecommended needs it to be
         * non-null.
         */
        private transient Bet bet;

        /**
         * bet, its line type, its event and its quote must be non-null, or this throws
         * NullPointerException; only the subcategory may be null, which gives a null subName.
         */
        public BetWrapper(Bet bet) {
            this.lineType = bet.getLineType().getName();
            this.eventId = bet.getEvent().getId();
            this.quoteId = bet.getQuote().getId();
            this.quote = bet.getQuote().getQuote();
            this.subName = bet.getSubcategory() != null ? bet.getSubcategory().getName() : null;
            this.quoteName = bet.getQuote().getName();
            this.eventName = bet.getEvent().getName();
            this.param = bet.getQuote().getParam();
            this.bet = bet;
        }

        public String getLineType() {
            return lineType;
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

        public int getQuoteId() {
            return quoteId;
        }

        public void setQuoteId(int quoteId) {
            this.quoteId = quoteId;
        }

        public String getQuote() {
            return quote;
        }

        public void setQuote(String quote) {
            this.quote = quote;
        }

        public String getSubName() {
            return subName;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        public Bet getBet() {
            return bet;
        }

        public void setBet(Bet bet) {
            this.bet = bet;
        }

        public String getQuoteName() {
            return quoteName;
        }

        public void setQuoteName(String quoteName) {
            this.quoteName = quoteName;
        }

        public String getEventName() {
            return eventName;
        }

        public void setEventName(String eventName) {
            this.eventName = eventName;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }
    }


    /**
     * Returns true as soon as any wrapped Bet is recommended. An empty list gives false. A null
     * list, or a wrapper whose Bet was set to null, throws NullPointerException.
     */
    public boolean isRecommended() {
        boolean result = false;

        for (BetWrapper bw : getBets()) {
            Bet bet = bw.getBet();
            if (bet.isRecommended()) {
                result = true;
                break;
            }
        }

        return result;
    }

    public boolean isFlexParam() {
        return flexParam != null && flexParam;
    }

    /**
     * The boolean is boxed into the field, so after any call, even with false, flexParam is no
     * longer null.
     */
    public void setFlexParam(boolean flexParam) {
        this.flexParam = flexParam;
    }

    public String getFlexBet() {
        return flexBet;
    }

    public void setFlexBet(String flexBet) {
        this.flexBet = flexBet;
    }
}

/*
 * Bean for a toto bet ticket, read from JSON as a server response and exposed as a BetDetail
 * through plain getters and setters. It keeps the currency, the stake and win sums, the
 * calculation and registration times as strings, the won state as text rather than a boolean, and
 * the list of events.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TotoTicket extends BaseServerResponse implements BetDetail {

    private String currency;
    private double sum;
    private double winSum;
    private String calcTime;
    private String regTime;
    private String won;
    /**
     * Filled from the JSON key "events", not from the field name.
     */
    @SerializedName("events")
    private List<TotoTicketEvent> ticketEvents;

    /**
     * Empty no-argument constructor, so a JSON reader can create the object first and fill the
     * fields afterwards.
     */
    public TotoTicket() {
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public double getWinSum() {
        return winSum;
    }

    public void setWinSum(double winSum) {
        this.winSum = winSum;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public void setCalcTime(String calcTime) {
        this.calcTime = calcTime;
    }

    public List<TotoTicketEvent> getTicketEvents() {
        return ticketEvents;
    }

    public void setTicketEvents(List<TotoTicketEvent> ticketEvents) {
        this.ticketEvents = ticketEvents;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getWon() {
        return won;
    }

    public void setWon(String won) {
        this.won = won;
    }
}

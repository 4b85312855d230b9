package com.meldalor.model;

/**
 * One operation of the balance or bet history. type 1-4 are bets and 101-103 toto tickets, whose
 * marker opens the coupon or ticket. change is signed; winChange and balance are shown as sent, and
 * balance may be left out.
 */
public class HistoryItem {
    private int type;
    private String marker;
    private String time;
    private String message;
    private double change;
    private String winChange;
    private String balance;

    public int getType() {
        return type;
    }

    public String getMarker() {
        return marker;
    }

    public String getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public double getChange() {
        return change;
    }

    public String getWinChange() {
        return winChange;
    }

    public String getBalance() {
        return balance;
    }
}

package com.meldalor.model;

/**
 * The pick for one toto event: number is the event's position from 1, bet the ticked outcomes in
 * the order 1, X, 2, such as "1", "X2" or "1X2".
 */
public class TotoBet {
    private final int number;
    private final String bet;

    public TotoBet(int number, String bet) {
        this.number = number;
        this.bet = bet;
    }
}

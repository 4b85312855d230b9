/*
 * Holds the eight TextViews of one history row plus an int position, as plain getter and setter
 * pairs with no logic. The view fields stay null and the position stays 0 until a setter assigns
 * them.
 */
package com.meldalor.util;

import android.widget.TextView;

/**
 * Nothing here ties the stored views to the position, so callers must set and read both
 * consistently.
 */
public class HistoryViewHolder {

    private TextView sum;

    private TextView winSum;

    private TextView type;

    private TextView date;

    private TextView marker;

    private TextView betText;

    private TextView resultText;

    private TextView balance;

    /**
     * A plain int, 0 until setPosition is called; the holder never changes it on its own.
     */
    private int position;


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public TextView getSum() {
        return sum;
    }

    public void setSum(TextView sum) {
        this.sum = sum;
    }

    public TextView getWinSum() {
        return winSum;
    }

    public void setWinSum(TextView winSum) {
        this.winSum = winSum;
    }

    public TextView getType() {
        return type;
    }

    public void setType(TextView type) {
        this.type = type;
    }

    public TextView getDate() {
        return date;
    }

    public void setDate(TextView date) {
        this.date = date;
    }

    public TextView getMarker() {
        return marker;
    }

    public void setMarker(TextView marker) {
        this.marker = marker;
    }

    public TextView getBetText() {
        return betText;
    }

    public void setBetText(TextView betText) {
        this.betText = betText;
    }

    public TextView getResultText() {
        return resultText;
    }

    public void setResultText(TextView resultText) {
        this.resultText = resultText;
    }

    public TextView getBalance() {
        return balance;
    }

    public void setBalance(TextView balance) {
        this.balance = balance;
    }
}

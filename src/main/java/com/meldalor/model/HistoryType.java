/*
 * Maps each history filter to a numeric value and to the id of its view; ALL uses -1. Both values
 * are fixed per constant and read through getters.
 */
package com.meldalor.model;

import com.meldalor.R;

public enum HistoryType {
    ALL(-1, R.id.type_all),
    STAKES(0, R.id.type_stakes),
    DEPOSIT(1, R.id.type_deposit),
    PAYMENTS(2, R.id.type_payments),
    GAMES(3, R.id.type_games),
    OTHER(4, R.id.type_other);

    private final int value;
    private final int resId;

    HistoryType(int value, int resId) {
        this.value = value;
        this.resId = resId;
    }

    public int getValue() {
        return value;
    }

    public int getResId() {
        return resId;
    }
}

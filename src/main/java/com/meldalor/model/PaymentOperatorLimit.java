package com.meldalor.model;

import java.io.Serializable;

/**
 * Payment bounds for one operator id in one currency. An id may appear once per currency.
 */
public class PaymentOperatorLimit implements Serializable {
    private int id;
    private String currency;
    private double minAmount;
    private double maxAmount;

    public int getId() {
        return id;
    }

    public String getCurrency() {
        return currency;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public double getMaxAmount() {
        return maxAmount;
    }
}

/*
 * Profile reply holding the names, the balance text and its currency, a numeric client code, and
 * lists of payment operators and their limits, beside the shared error fields.
 */
package com.meldalor.model;

import java.util.List;

/**
 * The account screen's data. balance is shown as sent, followed by the currency.
 */
public class MeldalorProfileResponse extends BaseServerResponse {
    private String firstName;
    private String lastName;
    private String balance;
    private String currency;
    private long clientCode;
    private List<PaymentOperator> operators;
    /**
     * Each limit matches an operator by its id once per currency, so one operator may have several
     * limits.
     */
    private List<PaymentOperatorLimit> limits;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public long getClientCode() {
        return clientCode;
    }

    public List<PaymentOperator> getOperators() {
        return operators;
    }

    public List<PaymentOperatorLimit> getLimits() {
        return limits;
    }
}

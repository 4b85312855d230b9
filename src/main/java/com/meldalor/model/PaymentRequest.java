/*
 * Write-only request body: setters fill the amount, authorization, phone and operator id, and the
 * class has no getters.
 */
package com.meldalor.model;

import com.meldalor.util.Authorization;

/**
 * Payment through QIWI or a mobile operator.
 */
public class PaymentRequest {
    /**
     * A whole number, unlike the double amount of ChronopayPaymentRequest, so this request cannot
     * send fractions.
     */
    private long amount;
    private Authorization.AuthRequest auth;
    private String phone;
    private int operatorId;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setAuth(Authorization.AuthRequest auth) {
        this.auth = auth;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setOperatorId(int operatorId) {
        this.operatorId = operatorId;
    }
}

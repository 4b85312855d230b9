package com.meldalor.model;

import com.meldalor.util.Authorization;

/**
 * Card or Yandex payment. paymentSystem is "yandex", or left out for a card.
 */
public class ChronopayPaymentRequest {
    private double amount;
    private Authorization.AuthRequest auth;
    private String currency;
    private String paymentSystem;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setAuth(Authorization.AuthRequest auth) {
        this.auth = auth;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPaymentSystem(String paymentSystem) {
        this.paymentSystem = paymentSystem;
    }
}

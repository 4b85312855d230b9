/*
 * Bet placement reply holding the coupon id, the balance and its currency, the recommended events
 * and their refresh period, beside the shared error fields.
 */
package com.meldalor.model;

import java.util.List;

/**
 * update is the refresh period of the recommendations in milliseconds.
 */
public class PlaceBetResponse extends BaseServerResponse {
    private long couponId;
    /**
     * A double here, unlike the string balances of the profile and history replies.
     */
    private double balance;
    private String currency;
    private List<RecommendedEvent> recommendedEvents;
    private long update;

    public long getCouponId() {
        return couponId;
    }

    public double getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public List<RecommendedEvent> getRecommendedEvents() {
        return recommendedEvents;
    }

    public long getUpdate() {
        return update;
    }
}

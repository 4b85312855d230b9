/*
 * Carries a registered coupon as the server sends it. Amounts are doubles, while times, the system
 * label, finalK and betPerVariant are kept as raw strings. It extends the common server response
 * and implements BetDetail, and it has no logic beyond getters and setters.
 */
package com.meldalor.model;

import java.util.List;

public class BetCoupon extends BaseServerResponse implements BetDetail {
    private long couponId;
    private String currency;
    private long clientCode;
    private double sum;
    private String registrationTime;
    private double winSum;
    /**
     * Text rather than a number, so whatever system label arrives is passed through unparsed.
     */
    private String system;
    /**
     * The events that make up the coupon; null until set.
     */
    private List<CouponEvent> parts;
    private double balance;
    /**
     * Like registrationTime, this stays a string and is not parsed here.
     */
    private String calcTime;
    private String finalK;
    /**
     * Kept as text like finalK, so any formatting is left to the caller.
     */
    private String betPerVariant;

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public long getClientCode() {
        return clientCode;
    }

    public void setClientCode(long clientCode) {
        this.clientCode = clientCode;
    }

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public String getRegistrationTime() {
        return registrationTime;
    }

    public void setRegistrationTime(String registrationTime) {
        this.registrationTime = registrationTime;
    }

    public double getWinSum() {
        return winSum;
    }

    public void setWinSum(double winSum) {
        this.winSum = winSum;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public List<CouponEvent> getParts() {
        return parts;
    }

    public void setParts(List<CouponEvent> parts) {
        this.parts = parts;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getCalcTime() {
        return calcTime;
    }

    public void setCalcTime(String calcTime) {
        this.calcTime = calcTime;
    }

    public String getFinalK() {
        return finalK;
    }

    public void setFinalK(String finalK) {
        this.finalK = finalK;
    }

    public String getBetPerVariant() {
        return betPerVariant;
    }

    public void setBetPerVariant(String betPerVariant) {
        this.betPerVariant = betPerVariant;
    }
}

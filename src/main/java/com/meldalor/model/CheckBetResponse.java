/*
 * Bet check reply with one number, maxSum, beside the shared error fields.
 */
package com.meldalor.model;

public class CheckBetResponse extends BaseServerResponse {
    private double maxSum;

    public double getMaxSum() {
        return maxSum;
    }
}

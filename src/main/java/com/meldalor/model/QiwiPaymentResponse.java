/*
 * QIWI payment reply with a single deposit string beside the shared error fields.
 */
package com.meldalor.model;

public class QiwiPaymentResponse extends BaseServerResponse {
    private String deposit;

    public String getDeposit() {
        return deposit;
    }
}

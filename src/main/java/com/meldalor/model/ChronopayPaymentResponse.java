package com.meldalor.model;

/**
 * url is the payment page the user is sent to.
 */
public class ChronopayPaymentResponse extends BaseServerResponse {
    private String url;

    public String getUrl() {
        return url;
    }
}

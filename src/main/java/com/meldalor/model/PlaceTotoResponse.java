package com.meldalor.model;

/**
 * number is the placed ticket's number.
 */
public class PlaceTotoResponse extends BaseServerResponse {
    private long number;

    public long getNumber() {
        return number;
    }
}

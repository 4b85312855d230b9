/*
 * Reply that adds only a long request id to the base response fields.
 */
package com.meldalor.model;

public class RequestIdResponse extends BaseServerResponse {
    public long requestId;
}

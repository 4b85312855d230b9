/*
 * Server response with a list of upcoming live events and a long update value.
 */
package com.meldalor.model;

import java.util.List;

public class LiveSoonResponse extends BaseServerResponse {

    public List<LiveSoonEvent> events;
    public long update;

}

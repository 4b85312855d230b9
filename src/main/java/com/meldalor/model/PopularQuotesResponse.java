/*
 * Reply with an update value and recommended events; the events list is empty rather than null
 * unless the server supplies one.
 */
package com.meldalor.model;

import java.util.Collections;
import java.util.List;

public class PopularQuotesResponse extends BaseServerResponse {
    public long update;
    public List<RecommendedEvent> events = Collections.emptyList();
}

/*
 * Reply listing refreshed recommended events; the list is empty, not null, unless the server
 * supplies one.
 */
package com.meldalor.model;

import java.util.Collections;
import java.util.List;

public class RecommendedRefreshResponse extends BaseServerResponse {
    public List<RecommendedEvent> events = Collections.emptyList();
}

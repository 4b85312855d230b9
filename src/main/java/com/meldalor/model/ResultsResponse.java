/*
 * Results reply holding a list of ResultEvent beside the shared error fields.
 */
package com.meldalor.model;

import java.util.List;

public class ResultsResponse extends BaseServerResponse {
    private List<ResultEvent> events;

    public List<ResultEvent> getEvents() {
        return events;
    }
}

/*
 * Reply carrying a list of Quote objects beside the shared error fields.
 */
package com.meldalor.model;

import java.util.List;

public class SubcategoryQuotesResponse extends BaseServerResponse {
    private List<Quote> quotes;

    public List<Quote> getQuotes() {
        return quotes;
    }
}

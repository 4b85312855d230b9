package com.meldalor.model;

import java.util.List;

/**
 * {quotes:[...]}, the quotes of one subcategory.
 */
public class SubcategoryQuotesResponse extends BaseServerResponse {
    private List<Quote> quotes;

    public List<Quote> getQuotes() {
        return quotes;
    }
}

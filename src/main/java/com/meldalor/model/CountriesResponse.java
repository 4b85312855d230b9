package com.meldalor.model;

import java.util.List;

/**
 * countries and otherCountries are shown as two sections.
 */
public class CountriesResponse extends BaseServerResponse {
    private List<Country> countries;
    private List<Country> otherCountries;

    public List<Country> getCountries() {
        return countries;
    }

    public List<Country> getOtherCountries() {
        return otherCountries;
    }
}

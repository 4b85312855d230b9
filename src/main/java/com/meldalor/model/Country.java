/*
 * A country's id and name. StatisticsCountriesAdapter uses the id as the row id and shows the
 * name.
 */
package com.meldalor.model;

import java.io.Serializable;

public class Country implements Serializable {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

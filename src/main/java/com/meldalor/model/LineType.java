/*
 * Three line types, each tied to a fixed string name that fromString matches.
 */
package com.meldalor.model;

import java.io.Serializable;

public enum LineType implements Serializable {
    FULL("full_line"), HOT("hot_line"), LIVE("live_line");

    public static final String LINE_TYPE_NAME = "line-type";

    private String name;

    private LineType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Needs an exact match, e.g. "hot_line" gives HOT; unknown text gives null, and a null
     * argument throws NullPointerException.
     */
    public static LineType fromString(String name) {
        return name.equals(FULL.getName()) ? FULL :
                name.equals(HOT.getName()) ? HOT :
                        name.equals(LIVE.getName()) ? LIVE : null;
    }

}

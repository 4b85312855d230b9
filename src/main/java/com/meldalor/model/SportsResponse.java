package com.meldalor.model;

import java.util.List;

/**
 * The sports come grouped by sport kind.
 */
public class SportsResponse extends BaseServerResponse {
    private List<Sport> sports;
    private long update;

    public List<Sport> getSports() {
        return sports;
    }

    public long getUpdate() {
        return update;
    }
}

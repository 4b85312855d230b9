/*
 * Server reply holding a list of championships beside the shared error fields.
 */
package com.meldalor.model;

import java.util.List;

public class ChampionshipsResponse extends BaseServerResponse {
    private List<Championship> championships;

    public List<Championship> getChampionships() {
        return championships;
    }
}

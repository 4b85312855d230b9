/*
 * Games reply that groups its games by date in GameDate entries, beside the shared error fields.
 */
package com.meldalor.model;

import java.util.List;

/**
 * One page of games.
 */
public class GamesResponse extends BaseServerResponse {
    private List<GameDate> gameDates;

    public List<GameDate> getGameDates() {
        return gameDates;
    }
}

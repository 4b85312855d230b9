package com.meldalor.model;

import java.util.List;

/**
 * {gameDates:[{date, games:[...]}]}, one page of games.
 */
public class GamesResponse extends BaseServerResponse {
    private List<GameDate> gameDates;

    public List<GameDate> getGameDates() {
        return gameDates;
    }
}

package com.meldalor.model;

import java.util.List;

/**
 * The games of one date. Pages that repeat a date are merged on the client.
 */
public class GameDate {
    private String date;
    private List<Game> games;

    public String getDate() {
        return date;
    }

    public List<Game> getGames() {
        return games;
    }
}

/*
 * One match result with its teams, main score, extra scores, goals, date, state code and sport. It
 * has only getters, so it is read-only once decoded.
 */
package com.meldalor.model;

import java.util.List;

/**
 * One result. parent is the parent event's id, 0 or left out at the top level. state: 0 inactive,
 * 1 active, 2 ended, 3 interrupted, 4 cancelled.
 */
public class ResultEvent {
    private String name;
    private String team1;
    private String team2;
    private String score;
    /**
     * Further scores, kept as plain strings alongside the main score.
     */
    private List<String> extScores;
    /**
     * Each Goal names only the team that scored.
     */
    private List<Goal> goals;
    private String date;
    private int state;
    private int sportKind;
    private String sportName;
    /**
     * An Integer rather than an int, so a missing parent stays null. Callers must treat both null
     * and 0 as the top level.
     */
    private Integer parent;

    public String getName() {
        return name;
    }

    public String getTeam1() {
        return team1;
    }

    public String getTeam2() {
        return team2;
    }

    public String getScore() {
        return score;
    }

    public List<String> getExtScores() {
        return extScores;
    }

    public List<Goal> getGoals() {
        return goals;
    }

    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public int getSportKind() {
        return sportKind;
    }

    public String getSportName() {
        return sportName;
    }

    public Integer getParent() {
        return parent;
    }
}

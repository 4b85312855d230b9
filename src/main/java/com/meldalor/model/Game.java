/*
 * One game between team1 and team2, with score1 counting for team1 and score2 for team2.
 */
package com.meldalor.model;

public class Game {
    private Team team1;
    private Team team2;
    private int score1;
    private int score2;

    public Team getTeam1() {
        return team1;
    }

    public Team getTeam2() {
        return team2;
    }

    public int getScore1() {
        return score1;
    }

    public int getScore2() {
        return score2;
    }
}

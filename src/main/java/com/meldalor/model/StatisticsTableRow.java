/*
 * One team's league table row, holding three groups of integer counts: fields prefixed g, fields
 * prefixed h, and unprefixed totals. Each getter turns a count into text with Integer.toString,
 * and the three FA getters join two goal fields as S-M; for example, goalS 12 and goalM 7 give
 * "12-7". Because the fields are primitives that default to 0, no getter returns null.
 */
package com.meldalor.model;

import java.io.Serializable;

public class StatisticsTableRow implements Serializable {
	public Team team;
	public int place;
	public int gPlayed;
	public int gWon;
	public int gDraw;
	public int gLose;
	public int gGoalM;
	public int gGoalS;
	public int gPoints;
	public int gWonO;
	public int gLoseO;
	public int hPlayed;
	public int hWon;
	public int hDraw;
	public int hLose;
	public int hGoalM;
	public int hGoalS;
	public int hPoints;
	public int hWonO;
	public int hLoseO;
	public int played;
	public int won;
	public int draw;
	public int lose;
	public int goalM;
	public int goalS;
	public int points;
	public int wonO;
	public int loseO;

    public String getHPlayed() {
        return Integer.toString(hPlayed);
    }

    public String getHWon() {
        return Integer.toString(hWon);
    }

    public String getHDraw() {
        return Integer.toString(hDraw);
    }

    public String getHLose() {
        return Integer.toString(hLose);
    }

    /**
     * Puts hGoalS first and hGoalM second, the reverse of their declaration order.
     */
    public String getHFA() {
        return String.format("%d-%d", hGoalS, hGoalM);
    }

    public String getHPoints() {
        return Integer.toString(hPoints);
    }

    public String getHWonO() {
        return Integer.toString(hWonO);
    }

    public String getHLoseO() {
        return Integer.toString(hLoseO);
    }

    public String getGPlayed() {
        return Integer.toString(gPlayed);
    }

    public String getGWon() {
        return Integer.toString(gWon);
    }

    public String getGDraw() {
        return Integer.toString(gDraw);
    }

    public String getGLose() {
        return Integer.toString(gLose);
    }

    /**
     * Uses the same S-then-M order as getHFA, over the g fields.
     */
    public String getGFA() {
        return String.format("%d-%d", gGoalS, gGoalM);
    }

    public String getGPoints() {
        return Integer.toString(gPoints);
    }

    public String getGWonO() {
        return Integer.toString(gWonO);
    }

    public String getGLoseO() {
        return Integer.toString(gLoseO);
    }

    public String getTotalPlayed() {
        return Integer.toString(played);
    }

    public String getTotalWon() {
        return Integer.toString(won);
    }

    public String getTotalDraw() {
        return Integer.toString(draw);
    }

    public String getTotalLose() {
        return Integer.toString(lose);
    }

    /**
     * Uses the same order over the unprefixed totals; goalS 0 and goalM 3 give "0-3".
     */
    public String getTotalFA() {
        return String.format("%d-%d", goalS, goalM);
    }

    public String getTotalPoints() {
        return Integer.toString(points);
    }

    public String getTotalWonO() {
        return Integer.toString(wonO);
    }

    public String getTotalLoseO() {
        return Integer.toString(loseO);
    }
}

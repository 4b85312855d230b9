package com.meldalor.model;

/**
 * team is the name of the team that scored.
 */
public class Goal {
    private String team;

    public String getTeam() {
        return team;
    }
}

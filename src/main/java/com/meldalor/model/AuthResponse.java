/*
 * Login reply carrying the user's names, the minimum bet, a fraction size, the refresh interval
 * and a list of named restrictions, beside the error fields shared by every reply.
 */
package com.meldalor.model;

import java.util.List;

/**
 * update is the number of hours until the login is refreshed.
 */
public class AuthResponse extends BaseServerResponse {
    private MinBet minBet;
    private String firstName;
    private String lastName;
    private int fracSize;
    private int update;
    /**
     * Each Restriction holds only its name.
     */
    private List<Restriction> restrictions;

    public MinBet getMinBet() {
        return minBet;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public int getFracSize() {
        return fracSize;
    }

    public int getUpdate() {
        return update;
    }

    public List<Restriction> getRestrictions() {
        return restrictions;
    }

    public static class Restriction {
        private String name;

        public String getName() {
            return name;
        }
    }
}

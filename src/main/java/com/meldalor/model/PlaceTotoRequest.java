/*
 * Immutable pair of a toto bet list and the authorization data sent with it; both are set once in
 * the constructor and returned unchanged by the getters.
 */
package com.meldalor.model;

import com.meldalor.util.Authorization;

import java.util.List;

public class PlaceTotoRequest {
    private final List<TotoBet> bets;
    private final Authorization.AuthRequest auth;

    public PlaceTotoRequest(List<TotoBet> bets, Authorization.AuthRequest auth) {
        this.bets = bets;
        this.auth = auth;
    }

    public List<TotoBet> getBets() {
        return bets;
    }

    public Authorization.AuthRequest getAuth() {
        return auth;
    }
}

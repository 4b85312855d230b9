/*
 * Process-wide cart of bets kept in a synchronized list. It can be looked up by event and turned
 * into a request body with one wrapper per bet, in list order.
 */
package com.meldalor.util;

import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.BetsRequestBody.BetWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cart {

	private List<Bet> bets;

	/**
	 * These limits are only declared here; this class does not enforce them.
	 */
	public static final int CART_BET_MAX = 30;
	public static final int CART_SYSTEM_BET_MAX = 16;

	private static volatile Cart instance;

	private Cart() {
		// The synchronized wrapper locks single calls only. Code that iterates the list while
		// other threads modify it must synchronize on the list itself.
		bets = Collections.synchronizedList(new ArrayList<Bet>());
	}

	public static synchronized Cart getInstance() {
		if (instance == null) {
			instance = new Cart();
		}
		return instance;
	}

	/**
	 * Returns the live list, so callers' additions and removals change the cart directly.
	 */
	public List<Bet> getBets() {
		return bets;
	}

    /**
     * A bet is keyed by its event id, or by its parent id when the event id is 0. The first match
     * is returned, or null if none matches.
     */
    public Bet getBet(int eventId) {
        for (int i = 0; i < bets.size(); i++) {
            Bet b = bets.get(i);
            int id = b.getEvent().getId();
            if (id == 0) {
                id = b.getEvent().getParentId();
            }
            if (id == eventId) {
                return b;
            }
        }
        return null;
    }
	
	public BetsRequestBody getBetsRequestBody() {
		List<BetWrapper> betWrappers = new ArrayList<BetWrapper>(bets.size());
		for (Bet b : bets) {
			betWrappers.add(new BetWrapper(b));
		}
		return new BetsRequestBody(betWrappers);
	}

}

/*
 * Helpers over bet lists. setConflicted flags each bet that clashes with another bet in the same
 * list. updateBets applies server-reported quote or parameter changes to a pending request body.
 */
package com.meldalor.util;

import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.BetsRequestBody.BetWrapper;
import com.meldalor.model.Error;
import com.meldalor.model.Error.Change;
import com.meldalor.model.Event;

import java.util.List;

public class BetsUtil {

	/**
	 * Two bets clash when they share an event, when one event is the other's parent, or when both
	 * share a non-zero parent. For example, events 5 and 7 with parent 3 clash, but two events
	 * with parent 0 do not. Each flag is reset first, so the result reflects only the current
	 * list.
	 */
	public static void setConflicted(List<Bet> bets) {
		for (Bet b1 : bets) {
			b1.setConflicted(false);
			Event e = b1.getEvent();
			for (Bet b2 : bets) {
				Event e2 = b2.getEvent();
				if (b1 != b2 && (e2.getId() == e.getId() || e.getId() == e2.getParentId() ||
						e2.getId() == e.getParentId() ||
						(e2.getParentId() == e.getParentId() && e2.getParentId() != 0 && e.getParentId() != 0) ) ) {
					b1.setConflicted(true);
				}
			}
		}
	}
	
	public static void updateBets(BetsRequestBody requestBody, List<Change> changes) {
		List<BetWrapper> betWraps = requestBody.getBets();
		for (Change c : changes) {
			// Only QUOTE_CHANGED entries are applied. Each one updates every wrapper with that
			// event id, and a null new quote or param keeps the old value.
			if (c.getType() == Error.QUOTE_CHANGED) {
				int eventId = c.getEventId();
				for (BetWrapper wrap : betWraps) {
					if (wrap.getEventId() == eventId) {
						if (c.isQuoteChanged()) {
							String nq = c.getQuote();
							if (nq != null) {
								wrap.setQuote(nq);
							}
						}
						if (c.isParamChanged()) {
							String np = c.getParam();
							if (np != null) {
								wrap.setParam(np);
							}
						}
					}
				}
			}
		}
	}

}

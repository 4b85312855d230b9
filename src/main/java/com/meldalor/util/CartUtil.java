/*
 * Static helpers for a bet cart. They pick the screen to open from the cart singleton's bet count,
 * multiply the quotes of a bet list into one combined factor, and remove bets named by server
 * change records. Both removal methods match a change to a bet the same way: they compare the
 * change's event id with the bet's event id, or with its parent id when the event id is 0. Each
 * matching change removes at most the first matching bet in the list.
 */
package com.meldalor.util;

import android.app.Activity;
import android.content.Intent;

import com.meldalor.activity.CartActivity;
import com.meldalor.activity.CartEmpty;
import com.meldalor.model.Bet;
import com.meldalor.model.Error;
import com.meldalor.model.Error.Change;

import java.math.BigDecimal;
import java.util.List;

public class CartUtil {

    public static void goToCart(Activity activity) {
        Intent intent;
        // An empty cart opens the CartEmpty screen instead of CartActivity.
        if (Cart.getInstance().getBets().size() != 0) {
            intent = new Intent(activity, CartActivity.class);
        } else {
            intent = new Intent(activity, CartEmpty.class);
        }
        activity.startActivity(intent);
    }

    public static BigDecimal getSumFactor(List<Bet> betList) {
        // Starting at one makes an empty list return 1.0; quotes 1.5 and 2.0 give a product of
        // 3.0.
        BigDecimal sumFactor = new BigDecimal("1.0");
        for (Bet bet : betList) {
            sumFactor = sumFactor.multiply(BigDecimal.valueOf(bet.getQuote().getValue()));
        }
        return sumFactor;
    }

    public static void removeBlocked(List<Bet> betList, List<Change> changedBets) {
        for (Change cb : changedBets) {
            if (cb.getType() == Error.EVENT_BLOCKED) {
                for (int i = 0; i < betList.size(); i++) {

                    Bet bet = betList.get(i);

                    int event_id = bet.getEvent().getId();
                    // An event id of 0 falls back to the parent id, so such bets are matched
                    // against changes reported under the parent.
                    if (event_id == 0) {
                        event_id = bet.getEvent().getParentId();
                    }

                    if (cb.getEventId() == event_id) {
                        betList.remove(i);
                        // Breaking right after the removal avoids skipping the element that
                        // shifted into index i. Each change removes only one bet, so two bets on
                        // the same event need two changes.
                        break;
                    }
                }
            }
        }

    }

    public static void removeFinishedQuotes(List<Bet> betList, List<Change> changedBets) {
        for (Change cb : changedBets) {
            // Matching works as in removeBlocked, but only QUOTE_FINISHED changes count and other
            // types are ignored.
            if (cb.getType() == Error.QUOTE_FINISHED) {
                for (int i = 0; i < betList.size(); i++) {

                    Bet bet = betList.get(i);

                    int event_id = bet.getEvent().getId();
                    if (event_id == 0) {
                        event_id = bet.getEvent().getParentId();
                    }

                    if (cb.getEventId() == event_id) {
                        betList.remove(i);
                        break;
                    }
                }
            }
        }
    }

}

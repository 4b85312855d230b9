/*
 * Checks the coupon screen for an express that is placed and then half settled. Two events go into
 * the cart and an express of 100 is placed after login. One event is finished on the stub server,
 * and then the coupon screen opens by the stored coupon's marker. The screen should show the
 * stake, an unsettled total and the express with its combined odds, with one row per event holding
 * that event's score and result.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.stub.State;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BetsCouponTest extends BetsTestSupport {

    @Test
    public void couponShowsAPlacedExpressByItsMarker() throws Exception {
        QuotesActivity quotes = fillCart(101, 103);
        logIn(quotes);
        placeExpress(openCart(quotes), "100");
        // The balance falling from 5000 to 4900 shows that the server has taken the bet and stored
        // the coupon read two lines below.
        waitFor(() -> balance() == 4900);
        server.state().finishEvent(1001, "2:0");
        State.Coupon placed = server.state().coupons.get(0);

        Intent intent = new Intent(quotes, BetCouponActivity.class);
        intent.putExtra(HistoryActivity.MARKER, placed.marker);
        BetCouponActivity coupon = Robolectric.buildActivity(BetCouponActivity.class, intent).setup().get();
        ListView parts = coupon.getListView();
        // The adapter is set only after the coupon has loaded, so the checks wait for it first.
        waitFor(() -> parts.getAdapter() != null);
        assertEquals("100.0 RUB", text(coupon.getSumText()));
        // The total stays unsettled because the second event has not finished yet.
        assertEquals("Not settled", text(coupon.getWinSumText()));
        assertEquals("Express (3.26)", text(coupon.getSystemText()));
        assertEquals(2, parts.getAdapter().getCount());
        View first = parts.getAdapter().getView(0, null, parts);
        assertEquals("Arsenal - Chelsea", text(first.findViewById(R.id.bet_coupon_event_name)));
        assertEquals("2:0", text(first.findViewById(R.id.bet_coupon_event_score)));
        assertEquals("Won", text(first.findViewById(R.id.bet_coupon_event_result)));
        View second = parts.getAdapter().getView(1, null, parts);
        assertEquals("Not settled", text((TextView) second.findViewById(R.id.bet_coupon_event_result)));
        // The unsettled row, without a score, recycled for the settled one shows its score.
        View recycled = parts.getAdapter().getView(0, second, parts);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.bet_coupon_event_score).getVisibility());
    }
}

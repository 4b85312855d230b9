/*
 * Checks the rules that the cart and bet flows enforce. These are the cart's limit of thirty bets,
 * conflicts between related events that block the express and system buttons, system choices with
 * their minimum stakes and per-variant split, and the sixteen-bet limit for systems. It also
 * checks how the profile's apply-changes setting handles quote and line changes made on the stub
 * server between showing a quote and placing it. Most tests go through the screens and dialogs;
 * one fills the shared cart directly with built bets.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.dialog.BetsChangedDialog;
import com.meldalor.dialog.SystemBetDialog;
import com.meldalor.model.Bet;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.Quote;
import com.meldalor.stub.State;
import com.meldalor.util.Cart;
import com.meldalor.util.settings.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BetsRulesTest extends BetsTestSupport {

    /**
     * Assumes the choice dialog is the latest one shown, then picks a single bet, types the stake
     * and places it without waiting for the result.
     */
    private static void placeSingle(String sum) {
        ShadowDialog.getLatestDialog().findViewById(R.id.bet_choice_one_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sum_edit_field)).setText(sum);
        dialog.findViewById(R.id.sum_do_bet_btn).performClick();
    }

    /** A placed single opens the recommendations; the next bet waits for that, as a user does. */
    private static void waitForRecommendations(QuotesActivity activity) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each wait sees only the
        // activity started by the latest bet.
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void cartTakesThirtyBetsAtMost() throws Exception {
        QuotesActivity quotes = openQuotes(101);
        for (int i = 0; i < 30; i++) {
            addToCart(quotes, R.id.quotes_button_1);
        }
        // The thirty-first bet, on a different quote, is refused with an alert, and the cart stays
        // at 30 bets.
        addToCart(quotes, R.id.quotes_button_x);
        assertEquals("The cart is full. Place or remove some bets first.", message(alertShown()));
        assertEquals(30, Cart.getInstance().getBets().size());
    }

    /** A bet on an event and one on its part (corners) cannot go into one express or system. */
    @Test
    public void relatedEventsBlockExpressAndSystem() throws Exception {
        CartActivity cart = openCart(fillCart(101, 102, 103, 104));
        assertFalse(cart.findViewById(R.id.do_express_btn).isEnabled());
        assertFalse(cart.findViewById(R.id.do_system_btn).isEnabled());
        // Only the bet at index 1 is marked as conflicting. Removing it through the context menu
        // at that position clears the conflict and enables both buttons.
        assertTrue(Cart.getInstance().getBets().get(1).isConflicted());
        assertFalse(Cart.getInstance().getBets().get(2).isConflicted());

        contextItem(cart, R.id.cart_remove_item, 1);
        assertTrue(cart.findViewById(R.id.do_express_btn).isEnabled());
        assertTrue(cart.findViewById(R.id.do_system_btn).isEnabled());
    }

    /** Systems 2/n..(n-1)/n for 3 to 16 bets; the stake is split over C(n,k) variants. */
    @Test
    public void systemChoicesStakeAndVariants() throws Exception {
        QuotesActivity quotes = fillCart(101, 103, 104, 105);
        logIn(quotes);
        CartActivity cart = openCart(quotes);
        cart.findViewById(R.id.do_system_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.bet_system_list);
        // Four bets give the choices 2/4 and 3/4, so the list has n-2 = 2 rows and row 1 is 3/4.
        assertEquals(2, choices.getAdapter().getCount());
        View threeOfFour = choices.getAdapter().getView(1, null, choices).findViewById(R.id.system_bet_btn);
        assertEquals("3/4", text((TextView) threeOfFour));
        EditText sum = dialog.findViewById(R.id.bet_system_sum_field);
        sum.setText("19");
        threeOfFour.performClick();
        // A stake of 19 is refused by the dialog's own error field.
        assertEquals("The stake must be at least 20.0", text(dialog.findViewById(R.id.bet_system_error_field)));

        // Raising the account's minimum system stake on the server to 100 lets a stake of 60 pass
        // the dialog, but the server then refuses it with an alert.
        server.state().account(1234567).minBet.minSystem = 100;
        sum.setText("60");
        threeOfFour.performClick();
        AlertDialog error = alertShown();
        assertEquals("The minimum stake for a system bet is 100.00", message(error));
        // Accepting the alert opens a new system dialog that carries the old stake of 60.0.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof SystemBetDialog);
        assertEquals("60.0", text(again.findViewById(R.id.bet_system_sum_field)));

        ((EditText) again.findViewById(R.id.bet_system_sum_field)).setText("120");
        ListView list = again.findViewById(R.id.bet_system_list);
        list.getAdapter().getView(1, null, list).findViewById(R.id.system_bet_btn).performClick();
        // A stake of 120 spread over C(4,3) = 4 variants gives 30 per variant, and the balance
        // falls from 5000 to 4880.
        waitFor(() -> balance() == 4880);
        State.Coupon coupon = server.state().coupons.get(0);
        assertEquals(3, coupon.system);
        assertEquals(30, coupon.betPerVariant, 0);
    }

    @Test
    public void systemNeedsAtMostSixteenBets() {
        // Seventeen bets with distinct event ids and a quote of 1.5 go straight into the shared
        // cart, bypassing the quote screens.
        for (int i = 1; i <= 17; i++) {
            Event event = new Event();
            event.setId(i);
            Quote quote = new Quote();
            quote.setValue(1.5);
            Cart.getInstance().getBets().add(new Bet(event, quote, LineType.FULL, null));
        }
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertTrue(cart.findViewById(R.id.do_express_btn).isEnabled());
        // An express stays possible with 17 bets, while a system, limited to 16, does not.
        assertFalse(cart.findViewById(R.id.do_system_btn).isEnabled());
    }

    /**
     * The apply-changes setting: "up" lets the server take a risen quote, a fallen one asks the
     * user; "any" resends a moved handicap line by itself.
     */
    @Test
    public void applyChangesSettingDecidesWhoTakesAChange() throws Exception {
        QuotesActivity quotes = openQuotes(101);
        logIn(quotes);
        Profile profile = MeldalorApp.getCurrentProfile();
        // With only rises applied, the quote raised to 2.4 on the server is taken without a prompt
        // and stored on the coupon as 2.40.
        profile.setApplyChanges(Profile.APPLY_ONLY_UP_CHANGES);

        server.state().setQuote(1001, 1, 2.4);
        quotes.findViewById(R.id.quotes_button_1).performClick();
        placeSingle("100");
        waitForRecommendations(quotes);
        assertEquals(4900, balance(), 0);
        assertEquals("2.40", server.state().coupons.get(0).parts.get(0).quote);

        server.state().setQuote(1001, 3, 3.0);
        quotes.findViewById(R.id.quotes_button_2).performClick();
        placeSingle("100");
        // The change to the quote behind button 2 is not taken by the server on its own. The app
        // shows the changed-bets dialog, whose positive button accepts the change, and the coupon
        // then holds 3.00.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BetsChangedDialog);
        BetsChangedDialog dialog = (BetsChangedDialog) ShadowDialog.getLatestDialog();
        assertEquals("Accept", text(dialog.findViewById(R.id.positive_btn)));
        dialog.findViewById(R.id.positive_btn).performClick();
        waitForRecommendations(quotes);
        assertEquals(4800, balance(), 0);
        assertEquals("3.00", server.state().coupons.get(1).parts.get(0).quote);

        profile.setApplyChanges(Profile.APPLY_ALL_CHANGES);
        // With all changes applied, the moved line is sent again with no dialog. The second child
        // of the first group is tapped through its flat list position, and the coupon keeps the
        // new parameter -2.5.
        server.state().setParam(1001, 8, "-2.5");
        ExpandableListView list = quotes.getExpandableListView();
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        placeSingle("100");
        waitForRecommendations(quotes);
        // Each of the three bets takes 100, so the balance goes 4900, 4800, 4700.
        assertEquals(4700, balance(), 0);
        assertEquals("-2.5", server.state().coupons.get(2).parts.get(0).p);
    }
}

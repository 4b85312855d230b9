/*
 * Drives bets that start from one quote on the quotes screen. They cover a single bet through the
 * choice, login and stake dialogs, a fast bet that skips the stake dialog, repeated taps while a
 * fast bet is pending, the largest-stake button, and stakes below the minimum or above the
 * balance. Each test checks the outcome twice: in the app's dialogs and screens, and in the
 * balance kept by the stub server, which starts at 5000.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.dialog.BetChoiceDialog;
import com.meldalor.dialog.FastBetAuthDialog;
import com.meldalor.dialog.FastBetDialog;
import com.meldalor.dialog.PlaceBetAuthDialog;
import com.meldalor.dialog.SimpleBetSumDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class BetsQuotesTest extends BetsTestSupport {

    @Test
    public void singleBetFromAQuote() throws Exception {
        QuotesActivity activity = openQuotes(101);
        activity.findViewById(R.id.quotes_button_1).performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof BetChoiceDialog);
        choice.findViewById(R.id.bet_choice_one_btn).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof PlaceBetAuthDialog);
        logInWith(auth);
        Dialog sum = ShadowDialog.getLatestDialog();
        assertTrue(sum instanceof SimpleBetSumDialog);
        ((EditText) sum.findViewById(R.id.sum_edit_field)).setText("100");
        // A stake of 100 shows a possible win of 210 before anything is sent.
        assertEquals("210", text(sum.findViewById(R.id.sum_win_value)));
        sum.findViewById(R.id.sum_do_bet_btn).performClick();
        // A placed bet ends with the recommendations screen being started, so its intent is the
        // sign that the bet went through. Peeking leaves the intent queued for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(4900, balance(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendationsActivity.class.getName(), next.getComponent().getClassName());
        RecommendationsActivity recommendations =
                Robolectric.buildActivity(RecommendationsActivity.class, next).setup().get();
        // The acceptance alert appears over the recommendations screen with the coupon number and
        // the new balance, which is 5000 less 100.
        assertEquals("Your bet has been accepted.\nCoupon: 100001\nBalance: 4900.0 RUB", message(alertShown()));
        ExpandableListView events = recommendations.findViewById(android.R.id.list);
        assertEquals(3, events.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void fastBetOnALiveEvent() throws Exception {
        QuotesActivity activity = openQuotes(111);
        // The fast-bet dialog is opened through the click handler directly, with a null view.
        activity.onFastBetClick(null);
        Dialog fast = ShadowDialog.getLatestDialog();
        assertTrue(fast instanceof FastBetDialog);
        ((CheckBox) fast.findViewById(R.id.enabled_checkbox)).setChecked(true);
        ((EditText) fast.findViewById(R.id.fast_bet_value)).setText("50");
        fast.findViewById(R.id.close_button).performClick();
        assertEquals("50", text(activity.findViewById(R.id.fast_bet_text)));
        // Closing the dialog shows the amount on the quotes screen and also stores the switch in
        // the current profile.
        assertTrue(MeldalorApp.getCurrentProfile().isFastBetEnabled());

        activity.findViewById(R.id.quotes_button_x).performClick();
        Dialog auth = ShadowDialog.getLatestDialog();
        // With fast bets on, a tap while logged out asks for a login instead of showing the choice
        // dialog. The bet of 50 then follows the login with no stake dialog, so 5000 less 50 gives
        // 4950.
        assertTrue(auth instanceof FastBetAuthDialog);
        logInWith(auth);
        waitFor(() -> balance() == 4950);
        assertEquals("Your bet has been accepted.\nCoupon: 100001\nBalance: 4950.0 RUB", message(alertShown()));
    }

    /** Taps on a quote while its fast bet is still being placed place no second bet. */
    @Test
    public void tapsWhileAFastBetIsBeingPlacedPlaceNoOtherBet() throws Exception {
        QuotesActivity activity = openQuotes(101);
        logIn(activity);
        MeldalorApp.getCurrentProfile().setFastBetEnabled(true);
        MeldalorApp.getCurrentProfile().setFastBet(100);
        synchronized (server.state()) { // the server answers the first bet only after the taps
            // Each tap is followed by a waitFor whose condition is already true, so the helper
            // runs once between taps while the server is held.
            for (int i = 0; i < 3; i++) {
                activity.findViewById(R.id.quotes_button_1).performClick();
                waitFor(() -> true);
            }
        }
        // Once the lock is released, every request must finish. A balance of 4900 means exactly
        // one stake of 100 was taken from 5000.
        assertTrue(awaitRequests());
        assertEquals(4900, balance(), 0);
    }

    /** The largest stake fills the sum, as a number the field takes on a decimal-comma device too. */
    @Test
    @Config(qualifiers = "ru")
    public void maxStakeFillsTheSum() throws Exception {
        // A balance of 123.45 makes the largest stake a number with a fractional part, which the
        // Russian-locale config puts to the test.
        server.state().setBalance(1234567, 123.45);
        QuotesActivity activity = openQuotes(101);
        logIn(activity);
        activity.findViewById(R.id.quotes_button_1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bet_choice_one_btn).performClick();
        Dialog sum = ShadowDialog.getLatestDialog();
        // The check button asks for the largest stake, and the answer fills the field later, hence
        // the wait.
        sum.findViewById(R.id.sum_check_bet_btn).performClick();
        EditText field = sum.findViewById(R.id.sum_edit_field);
        waitFor(() -> field.getText().length() > 0);
        assertEquals("123.45", field.getText().toString());
    }

    /**
     * The stake dialog refuses a sum below the minimum itself; a fast bet skips it and gets 55 from
     * the server; above the balance is 57. Both offer to change the sum.
     */
    @Test
    public void stakeOutsideTheLimitsOffersToChangeTheSum() throws Exception {
        QuotesActivity activity = openQuotes(101);
        logIn(activity);
        MeldalorApp.getCurrentProfile().setFastBetEnabled(true);
        MeldalorApp.getCurrentProfile().setFastBet(5);
        // A fast bet of 5 is below the minimum of 10, so the tap brings an error alert instead of
        // a bet.
        activity.findViewById(R.id.quotes_button_1).performClick();
        AlertDialog error = alertShown();
        assertEquals("The minimum stake for this bet is 10.00", message(error));
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the offer to change the sum opens the stake dialog, prefilled with the
        // fast-bet amount of 5.0.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SimpleBetSumDialog);
        Dialog sum = ShadowDialog.getLatestDialog();
        EditText field = sum.findViewById(R.id.sum_edit_field);
        assertEquals("5.0", field.getText().toString());
        sum.findViewById(R.id.sum_do_bet_btn).performClick();
        // The refusal appears in the dialog's own label, and the same field stays available for
        // the next try.
        assertEquals("The stake must be at least 10.0", text(sum.findViewById(R.id.sum_error_label)));

        field.setText("6000");
        sum.findViewById(R.id.sum_do_bet_btn).performClick();
        // 6000 clears the minimum but exceeds the balance of 5000, and the balance stays
        // untouched.
        assertEquals("Not enough money: the balance is 5000.00 RUB", message(alertShown()));
        assertEquals(5000, balance(), 0);
    }
}

/*
 * Tests the bets cart on top of BetsTestSupport. Events are added from their quotes screens, and
 * the cart lists them with the product of their odds. Bets are placed as an express or a system
 * against the stub server. Between filling the cart and betting, the tests change the server's
 * State by moving a quote or by starting, suspending or withdrawing an event or outcome. The
 * server then answers with changes that BetsChangedDialog lists and the cart applies. Going by the
 * assertions, the balance starts at 5000.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.dialog.BetsChangedDialog;
import com.meldalor.dialog.ExpressBetSumDialog;
import com.meldalor.dialog.SystemBetDialog;
import com.meldalor.stub.State;
import com.meldalor.util.Cart;
import com.meldalor.util.CartUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BetsCartTest extends BetsTestSupport {

    @Test
    public void cartListsRemovesAndEmpties() throws Exception {
        QuotesActivity quotes = openQuotes(101);
        // The confirmation toast shows the cart's size in its sticker.
        addToCart(quotes, R.id.quotes_button_1);
        assertEquals("1", text(ShadowToast.getLatestToast().getView().findViewById(R.id.sticker_cart_value)));
        quotes = openQuotes(103);
        addToCart(quotes, R.id.quotes_button_1);
        assertEquals("2", text(ShadowToast.getLatestToast().getView().findViewById(R.id.sticker_cart_value)));

        CartActivity cart = openCart(quotes);
        ListView list = cart.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Liverpool - Everton", text(row.findViewById(R.id.cart_item_event_name)));
        assertEquals("1.55", text(row.findViewById(R.id.cart_item_quote_value)));
        // The total is the product of the two odds, 2.10 × 1.55 = 3.255, shown as 3.26; with two
        // bets an express is possible.
        assertEquals("3.26", text(cart.findViewById(R.id.cart_sum_factor)));
        assertTrue(cart.findViewById(R.id.do_express_btn).isEnabled());

        // Removing the first bet leaves Liverpool - Everton alone, so the total is its 1.55 and
        // express, which needs two bets, is disabled.
        contextItem(cart, R.id.cart_remove_item, 0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1.55", text(cart.findViewById(R.id.cart_sum_factor)));
        assertFalse(cart.findViewById(R.id.do_express_btn).isEnabled());

        // Emptying the cart closes it and opens the empty-cart screen, which is also where
        // goToCart leads once the cart has no bets.
        contextItem(cart, R.id.cart_remove_all, 0);
        assertTrue(cart.isFinishing());
        assertEquals(CartEmpty.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        CartUtil.goToCart(quotes);
        assertEquals(CartEmpty.class.getName(), shadowOf(quotes).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expressFromTheCart() throws Exception {
        CartActivity cart = openCart(fillCart(101, 103));
        cart.findViewById(R.id.do_express_btn).performClick();
        // Not logged in, so the login dialog comes first and the sum dialog follows it.
        logInWith(ShadowDialog.getLatestDialog());
        // The possible win uses the unrounded total: 100 × 3.255 = 325.5, not 100 × 3.26 = 326.
        Dialog sum = ShadowDialog.getLatestDialog();
        assertTrue(sum instanceof ExpressBetSumDialog);
        ((EditText) sum.findViewById(R.id.sum_edit_field)).setText("100");
        // The possible win is shown with the device's decimal point.
        assertEquals("325.5", text(sum.findViewById(R.id.sum_win_value)).replace(',', '.'));
        sum.findViewById(R.id.sum_do_bet_btn).performClick();
        AlertDialog done = alertShown();
        // The stake comes off at once, 5000 − 100 = 4900, and the first coupon gets number 100001.
        assertEquals(4900, balance(), 0);
        assertEquals("Your bet has been accepted.\nCoupon: 100001\nBalance: 4900.0 RUB", message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog empties the cart and opens the empty-cart screen.
        waitFor(() -> Cart.getInstance().getBets().isEmpty());
        assertEquals(CartEmpty.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void systemFromTheCart() throws Exception {
        QuotesActivity quotes = fillCart(101, 103, 104);
        logIn(quotes);
        CartActivity cart = openCart(quotes);
        cart.findViewById(R.id.do_system_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SystemBetDialog);
        ((EditText) dialog.findViewById(R.id.bet_system_sum_field)).setText("60");
        ListView choices = dialog.findViewById(R.id.bet_system_list);
        // With three bets the only system offered is 2/3; the 60 splits over its three pairs, 20
        // each, so the balance drops to 4940 and the coupon records system 2.
        assertEquals(1, choices.getAdapter().getCount());
        View button = choices.getAdapter().getView(0, null, choices).findViewById(R.id.system_bet_btn);
        assertEquals("2/3", text((TextView) button));
        button.performClick();
        waitFor(() -> balance() == 4940);
        State.Coupon coupon = server.state().coupons.get(0);
        assertEquals(2, coupon.system);
        assertEquals(20, coupon.betPerVariant, 0);
    }

    /** The check answers "correct", or lists the changes for information and updates the cart. */
    @Test
    public void checkCouponAnswersOkOrTheChanges() throws Exception {
        QuotesActivity quotes = fillCart(101, 103);
        logIn(quotes);
        CartActivity cart = openCart(quotes);
        // The check button is the first child of the footer.
        View check = ((ViewGroup) cart.findViewById(R.id.cart_footer)).getChildAt(0);
        check.performClick();
        waitFor(() -> ShadowToast.getLatestToast().getView().findViewById(R.id.sticker_text) != null);
        assertEquals("The coupon is correct", text(ShadowToast.getLatestToast().getView().findViewById(R.id.sticker_text)));

        // Outcome 1 of event 1003 moves to 1.6. The check now lists the change and updates that
        // bet, making the total 2.1 × 1.6 = 3.36. A check places no bet, so the balance stays
        // 5000.
        server.state().setQuote(1003, 1, 1.6);
        check.performClick();
        BetsChangedDialog dialog = changedDialog();
        assertTrue(text(dialog.findViewById(R.id.content_view)).contains("Liverpool - Everton: the odds are now 1.60"));
        assertEquals("OK", text(dialog.findViewById(R.id.positive_btn)));
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_btn).getVisibility());
        assertEquals("1.60", Cart.getInstance().getBets().get(1).getQuote().getQuote());
        assertEquals("3.36", text(cart.findViewById(R.id.cart_sum_factor)));
        assertEquals(5000, balance(), 0);
    }

    @Test
    public void checkWhileLoggedOutLogsInAndThenChecks() throws Exception {
        QuotesActivity quotes = fillCart(101, 103);
        CartActivity cart = openCart(quotes);
        // The quote moves before the check, so the changes dialog after the login shows that the
        // check ran once logged in.
        server.state().setQuote(1003, 1, 1.6);
        ((ViewGroup) cart.findViewById(R.id.cart_footer)).getChildAt(0).performClick();
        logInWith(ShadowDialog.getLatestDialog());
        assertTrue(text(changedDialog().findViewById(R.id.content_view)).contains("Liverpool - Everton: the odds are now 1.60"));
    }

    @Test
    public void movedQuoteIsAcceptedAndTheCartFollows() throws Exception {
        QuotesActivity quotes = fillCart(101, 103);
        logIn(quotes);
        CartActivity cart = openCart(quotes);
        // Moving Arsenal - Chelsea to 2.30 makes the total 2.30 × 1.55 = 3.565, shown as 3.56;
        // accepting places the bet at the new odds.
        server.state().setQuote(1001, 1, 2.3);
        placeExpress(cart, "100");
        BetsChangedDialog dialog = changedDialog();
        assertEquals("Some bets have changed:\nArsenal - Chelsea: the odds are now 2.30\n\n"
                + "Accept the new odds or cancel the bet.\n\nTotal odds: 3.56", text(dialog.findViewById(R.id.content_view)));
        assertEquals("2.30", Cart.getInstance().getBets().get(0).getQuote().getQuote());
        assertEquals("3.56", text(cart.findViewById(R.id.cart_sum_factor)));
        assertEquals("Accept", text(dialog.findViewById(R.id.positive_btn)));
        assertEquals("Cancel bet", text(dialog.findViewById(R.id.negative_btn)));
        assertEquals(View.GONE, dialog.findViewById(R.id.neutral_btn).getVisibility());
        dialog.findViewById(R.id.positive_btn).performClick();
        waitFor(() -> balance() == 4900);
        assertEquals("2.30", server.state().coupons.get(0).parts.get(0).quote);
    }

    @Test
    public void startedEventLeavingOneBetSwitchesExpressOff() throws Exception {
        QuotesActivity quotes = fillCart(101, 103);
        logIn(quotes);
        CartActivity cart = openCart(quotes);
        // The started event's bet is dropped, leaving one, so express switches off.
        server.state().startEvent(1003);
        placeExpress(cart, "100");
        changedDialog();
        assertFalse(cart.findViewById(R.id.do_express_btn).isEnabled());
    }

    /** A started event is dropped at once; a suspended one and a withdrawn quote on request. */
    @Test
    public void startedSuspendedAndWithdrawnBetsLeaveTheCart() throws Exception {
        QuotesActivity quotes = fillCart(101, 103, 104, 105);
        logIn(quotes);
        CartActivity cart = openCart(quotes);
        ListView list = cart.findViewById(android.R.id.list);

        // A started event leaves the cart before OK is tapped, and there is nothing to cancel, so
        // the negative button is hidden.
        server.state().startEvent(1003);
        placeExpress(cart, "100");
        BetsChangedDialog dialog = changedDialog();
        assertTrue(text(dialog.findViewById(R.id.content_view)).contains("Liverpool - Everton: the event has already started"));
        assertEquals(View.GONE, dialog.findViewById(R.id.negative_btn).getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        dialog.findViewById(R.id.positive_btn).performClick();

        // A suspended event offers a retry or its removal; removing it leaves two bets.
        server.state().setBlocked(1004, true);
        placeExpress(cart, "100");
        BetsChangedDialog blocked = changedDialog();
        assertEquals("Retry", text(blocked.findViewById(R.id.positive_btn)));
        assertEquals("Remove suspended", text(blocked.findViewById(R.id.neutral_btn)));
        blocked.findViewById(R.id.neutral_btn).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // A withdrawn outcome can only be removed. That leaves Arsenal - Chelsea alone at 2.1,
        // with express disabled; no bet was made, so the balance is still 5000.
        server.state().withdrawQuote(1005, 1);
        placeExpress(cart, "100");
        BetsChangedDialog withdrawn = changedDialog();
        assertTrue(text(withdrawn.findViewById(R.id.content_view)).contains("CSKA - Lokomotiv: the outcome 1 is no longer available"));
        assertEquals("Remove finished", text(withdrawn.findViewById(R.id.positive_btn)));
        withdrawn.findViewById(R.id.positive_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2.1", text(cart.findViewById(R.id.cart_sum_factor)));
        assertFalse(cart.findViewById(R.id.do_express_btn).isEnabled());
        assertEquals(1001, Cart.getInstance().getBets().get(0).getEvent().getId());
        assertEquals(5000, balance(), 0);
    }
}

/*
 * Shared helpers for the bet tests, built on the app test base and its stub server. Before each
 * test the server restarts and the shared cart is emptied. Helpers open the quotes or cart
 * screens, add quotes through the choice dialog, place an express, and log in either through a
 * dialog or straight through the login task. They also read texts, alert messages and the
 * server-side balance of the test account. Most helpers drive real views and read the latest
 * dialog Robolectric recorded, so they must be called in the order the screens appear.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.dialog.BetChoiceDialog;
import com.meldalor.dialog.BetsChangedDialog;
import com.meldalor.dialog.ExpressBetSumDialog;
import com.meldalor.task.AuthTask;
import com.meldalor.util.Authorization;
import com.meldalor.util.Cart;
import com.meldalor.util.CartUtil;
import com.meldalor.util.QuoteButton;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bets start on the quotes screen: each test gets a fresh line and accounts, an empty cart and a
 * logged-out user.
 */
public abstract class BetsTestSupport extends AppTestSupport {

    @Before
    public void freshLineAndCart() throws InterruptedException {
        restartServer();
        // The cart is reached through getInstance and outlives a single test, so without this step
        // bets from an earlier test would remain.
        Cart.getInstance().getBets().clear();
    }

    /** The quotes screen of the event with this number, once its quotes are in. */
    protected static QuotesActivity openQuotes(int eventNumber) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class);
        intent.putExtra(QuotesActivity.EVENT_NUMBER_KEY, eventNumber);
        QuotesActivity activity = Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
        QuoteButton button = activity.findViewById(R.id.quotes_button_1);
        // Waiting for the first quote button's tag lets callers click quote buttons as soon as
        // this returns.
        waitFor(() -> button.getTag() != null);
        return activity;
    }

    /** Adds the main quote with this button id to the cart through the choice dialog. */
    protected static void addToCart(QuotesActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        BetChoiceDialog choice = (BetChoiceDialog) ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.bet_choice_cart_btn).performClick();
    }

    /** The cart screen as the cart button opens it. */
    protected static CartActivity openCart(Activity from) {
        CartUtil.goToCart(from);
        // goToCart starts the cart through an intent that Robolectric records. The assert makes
        // sure it targets the cart screen, and the built activity gets that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CartActivity.class, intent).setup().get();
    }

    /** Main quote "1" of each event (by number) in the cart. */
    protected static QuotesActivity fillCart(int... eventNumbers) throws Exception {
        // With no event numbers the result is null; otherwise it is the quotes screen of the last
        // event.
        QuotesActivity activity = null;
        for (int number : eventNumbers) {
            activity = openQuotes(number);
            addToCart(activity, R.id.quotes_button_1);
        }
        return activity;
    }

    protected static void contextItem(CartActivity cart, int itemId, int position) {
        // The overridden menu info carries the list position, as a long press on that row would,
        // so the cart's handler knows which bet to act on.
        cart.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        });
    }

    protected static void placeExpress(CartActivity cart, String sum) {
        cart.findViewById(R.id.do_express_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The express stake dialog must be the latest one; a different dialog means the button led
        // elsewhere.
        assertTrue(dialog instanceof ExpressBetSumDialog);
        ((EditText) dialog.findViewById(R.id.sum_edit_field)).setText(sum);
        dialog.findViewById(R.id.sum_do_bet_btn).performClick();
    }

    protected static BetsChangedDialog changedDialog() throws Exception {
        // Returns only once the changed-bets dialog is the latest dialog, so callers can press its
        // buttons at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BetsChangedDialog);
        return (BetsChangedDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the account into the login dialog shown and waits for the login. */
    protected static void logInWith(Dialog authDialog) throws Exception {
        ((EditText) authDialog.findViewById(R.id.auth_login)).setText("1234567");
        ((EditText) authDialog.findViewById(R.id.auth_password)).setText("secret");
        authDialog.findViewById(R.id.auth_button_login).performClick();
        // The login does not finish within the click, so the helper returns only after the
        // authorization singleton reports success.
        waitFor(() -> Authorization.getInstance().isAuthorized());
    }

    /** Logs the account in through the app's login task, as the login dialog does. */
    protected static void logIn(Activity activity) throws Exception {
        // onLogin is left empty, so the task has a dialog to report to without the real dialog's
        // follow-up.
        AuthorizationDialog dialog = new AuthorizationDialog(activity) {
            @Override
            public void onLogin() {
            }
        };
        new AuthTask(activity, dialog, 1234567, "secret", false).execute();
        waitFor(() -> Authorization.getInstance().isAuthorized());
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    protected static double balance() {
        // Reads the balance straight from the stub server's account, not from what the app shows.
        return server.state().account(1234567).balance;
    }
}

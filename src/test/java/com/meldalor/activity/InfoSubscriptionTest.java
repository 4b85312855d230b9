/*
 * Robolectric tests of the SMS info subscription screen, run against the test server, whose
 * mutable state the tests both seed and read back. seed resets account 1234567's phones, topics,
 * SMS count and balance before each test, and logOut clears the login afterwards. account()
 * reaches AccountActivity the way a user does, from the home screen with credentials preset.
 * open() goes on to InfoSubscriptionActivity and stores it in the screen field that the text,
 * container, phone and topic helpers read. Saves and purchases finish asynchronously, so tests
 * poll the server state or a label with waitFor before asserting.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.stub.State;
import com.meldalor.util.Authorization;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class InfoSubscriptionTest extends AppTestSupport {

    private InfoSubscriptionActivity screen;

    /** The data file's SMS info of the first account, which the tests change. */
    @Before
    public void seed() {
        State.Account account = server.state().account(1234567);
        // List.of gives an immutable list; wrapping it in an ArrayList leaves the field
        // modifiable.
        account.infoPhones = new ArrayList<>(List.of("9161234567"));
        account.infoTopics = new ArrayList<>(List.of(1, 3));
        account.infoSms = 20;
        // Worked numbers for the pack test: buying moves infoSms from 20 to 70 and the balance
        // from 5000 to 4900. Returning the 70 unused SMS then brings the balance to 5040 and
        // infoSms to 0.
        account.balance = 5000;
    }

    @After
    public void logOut() {
        // Each test logs in by itself, so clearing the login afterwards keeps the next test from
        // starting logged in.
        Authorization.getInstance().clearAuth();
    }

    /** Logged in with this account, from the home screen to the account screen. */
    private AccountActivity account(long clientCode, String password) throws Exception {
        // Credentials are preset on the singleton so the home screen starts already logged in, and
        // the account tile then starts a screen rather than showing a dialog.
        Authorization.getInstance().setClientCode(clientCode).setPassword(password);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(home, R.string.home_account_label);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // getNextStartedActivity pops the intent that the peek left queued and hands it, extras
        // included, to the new activity.
        return Robolectric.buildActivity(AccountActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** From the account screen to the SMS info; waits for the first load. */
    private void open(long clientCode, String password) throws Exception {
        AccountActivity account = account(clientCode, password);
        account.findViewById(R.id.account_info_subscription).performClick();
        screen = Robolectric.buildActivity(InfoSubscriptionActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        // The status label stays empty until the first load fills it, so non-empty text marks that
        // load as done.
        waitFor(() -> text(R.id.info_subscription_enabled).length() > 0);
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Clicks the shown view whose text is this string. */
    static void click(Activity activity, int textId) {
        View view = withText(activity.getWindow().getDecorView(), activity.getString(textId));
        if (view == null) {
            // Failing with the missing text is clearer than the NullPointerException that
            // performClick would throw.
            throw new AssertionError("no view with text " + activity.getString(textId));
        }
        view.performClick();
    }

    /**
     * The same depth-first, first-match search as in the home tests: the whole text must be equal,
     * and the result is null when no view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private LinearLayout container(int id) {
        return screen.findViewById(id);
    }

    private EditText phone(int i) {
        // Each child of the phone container is a row holding its own phone_field, so index i is
        // the i-th phone.
        return container(R.id.info_subscription_phone_container).getChildAt(i).findViewById(R.id.phone_field);
    }

    private CheckBox topic(int i) {
        // Topic rows are the CheckBoxes themselves; the cast fails if the container holds anything
        // else.
        return (CheckBox) container(R.id.info_subscription_topic_container).getChildAt(i);
    }

    @Test
    public void phonesAndTopicsAreReadAndChangesKept() throws Exception {
        open(1234567, "secret");
        assertEquals(screen.getString(R.string.info_subscription_enabled), text(R.id.info_subscription_enabled));
        assertEquals("9161234567", phone(0).getText().toString());
        // The seeded topics are [1, 3]: the first box is topic 1 and is checked, while the second
        // is unchecked.
        assertEquals("My bets settled", topic(0).getText().toString());
        assertTrue(topic(0).isChecked());
        assertFalse(topic(1).isChecked());

        // Adds an empty row at index 1 for the new number.
        click(screen, R.string.info_subscription_add_phone_number);
        phone(1).setText("9031112233");
        topic(0).setChecked(false);
        topic(1).setChecked(true);
        click(screen, R.string.info_subscription_save_changes);

        State.Account account = server.state().account(1234567);
        // The save is asynchronous; the list growing to two phones shows that it arrived.
        waitFor(() -> account.infoPhones.size() == 2);
        assertEquals(List.of("9161234567", "9031112233"), account.infoPhones);
        // Starting from [1, 3], unchecking topic 1 and checking the second box gives [3, 2]: the
        // kept topic stays first and the new one is appended.
        assertEquals(List.of(3, 2), account.infoTopics);
    }

    @Test
    public void aBlankOrMalformedPhoneIsRefusedAndADeletedOneRemoved() throws Exception {
        open(1234567, "secret");
        State.Account account = server.state().account(1234567);
        phone(0).setText("");
        click(screen, R.string.info_subscription_save_changes);
        // A blank number is refused on the screen with a toast, and the stored phones stay as
        // seeded.
        assertEquals(screen.getString(R.string.info_subscription_wrong_phone), ShadowToast.getTextOfLatestToast());
        phone(0).setText("903111223");
        click(screen, R.string.info_subscription_save_changes);
        // The nine-digit number is refused the same way, which makes two toasts in all.
        assertEquals(2, ShadowToast.shownToastCount());

        // Dashes get past the toast check, but the save is answered with an alert naming the
        // number, and the stored phones stay as seeded.
        phone(0).setText("903-111-22");
        click(screen, R.string.info_subscription_save_changes);
        alertShown();
        assertEquals("Wrong phone number: 903-111-22", dialogMessage());
        assertEquals(List.of("9161234567"), account.infoPhones);

        // Removing the only row and saving stores an empty list, after which the status turns to
        // disabled.
        container(R.id.info_subscription_phone_container).getChildAt(0).findViewById(R.id.remove_phone_button).performClick();
        click(screen, R.string.info_subscription_save_changes);
        waitFor(() -> text(R.id.info_subscription_enabled).equals(screen.getString(R.string.info_subscription_disabled)));
        assertEquals(List.of(), account.infoPhones);
    }

    @Test
    public void aSaveTappedBeforeTheFirstLoadChangesNothing() throws Exception {
        AccountActivity account = account(1234567, "secret");
        account.findViewById(R.id.account_info_subscription).performClick();
        // The screen is built and Save is clicked inside whileTasksHeld. After it returns, the
        // load completes, and the seeded phone and topics [1, 3] must be unchanged.
        screen = whileTasksHeld(() -> {
            InfoSubscriptionActivity opened = Robolectric.buildActivity(InfoSubscriptionActivity.class,
                    shadowOf(account).getNextStartedActivity()).setup().get();
            click(opened, R.string.info_subscription_save_changes);
            return opened;
        });
        waitFor(() -> text(R.id.info_subscription_enabled).length() > 0);
        assertEquals("9161234567", phone(0).getText().toString());
        assertEquals(List.of(1, 3), server.state().account(1234567).infoTopics);
    }

    @Test
    public void anSmsPackIsBoughtFromTheBalanceAndUnusedSmsPaidBack() throws Exception {
        open(1234567, "secret");
        State.Account account = server.state().account(1234567);
        click(screen, R.string.info_subscription_purchase_packet);
        // Example: 20 + 50 = 70 SMS, and 5000 - 100 = 4900 on the balance.
        waitFor(() -> account.infoSms == 70);
        // The balance is compared as a floating value, with a small tolerance.
        assertEquals(4900, account.balance, 0.001);

        click(screen, R.string.info_subscription_return_unused_sms);
        // Returning 70 SMS pays back 140, so 4900 + 140 = 5040, and with no SMS left the status
        // turns to disabled.
        waitFor(() -> text(R.id.info_subscription_enabled).equals(screen.getString(R.string.info_subscription_disabled)));
        assertEquals(0, account.infoSms);
        assertEquals(5040, account.balance, 0.001);
    }

    @Test
    public void anAccountWithoutPhonesGetsABlankRowAndCannotPayForAPack() throws Exception {
        open(7654321, "pass");
        assertEquals(screen.getString(R.string.info_subscription_disabled), text(R.id.info_subscription_enabled));
        // Account 7654321 has no phones, so the screen shows one blank row with no topic checked.
        assertEquals(1, container(R.id.info_subscription_phone_container).getChildCount());
        assertEquals("", phone(0).getText().toString());
        assertFalse(topic(0).isChecked());

        click(screen, R.string.info_subscription_purchase_packet);
        alertShown();
        // Its balance does not cover a pack, so an alert refuses the purchase and infoSms stays 0.
        assertTrue(dialogMessage().startsWith("Not enough money"));
        assertEquals(0, server.state().account(7654321).infoSms);
    }

    @Test
    public void aRefusedLoginClosesTheScreen() throws Exception {
        AccountActivity account = account(1234567, "secret");
        // The password changes only after AccountActivity is open, so it is the subscription
        // screen's own login that gets refused.
        server.state().account(1234567).password = "changed";
        try {
            account.findViewById(R.id.account_info_subscription).performClick();
            screen = Robolectric.buildActivity(InfoSubscriptionActivity.class,
                    shadowOf(account).getNextStartedActivity()).setup().get();
            alertShown();
            assertEquals("Wrong client code or password", dialogMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> screen.isFinishing());
        } finally {
            // seed does not reset the password, so it is restored here even when an assertion
            // fails.
            server.state().account(1234567).password = "secret";
        }
    }
}

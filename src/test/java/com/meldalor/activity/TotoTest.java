/*
 * Drives the toto screens through Robolectric against the stub server state from AppTestSupport.
 * openToto reaches TotoActivity from Home's toto tile and waits for the draw to load. pick and
 * pickAll tick outcome boxes on adapter rows, and login fills and submits an auth dialog. The
 * assertions then read the activity's fields, the alerts it shows and the stub's tickets and
 * balances. The history test settles a ticket placed straight into the stub, then walks Home,
 * Account and History into TotoTicketActivity.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.model.HistoryItem;
import com.meldalor.stub.State;
import com.meldalor.util.Authorization;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The toto: a bet on the server's draw from Home's toto tile, and a placed ticket opened from the
 * bet history.
 */
public class TotoTest extends AppTestSupport {

    /**
     * Order matches "1X2" in pick: index 0 is "1", 1 is "X", 2 is "2".
     */
    private static final int[] BOXES = {R.id.toto_event_item_checkbox_1, R.id.toto_event_item_checkbox_x,
            R.id.toto_event_item_checkbox_2};

    @Before
    public void loggedOutWithAnOpenDraw() {
        // Each test starts logged out, so a bet click first shows the login dialog unless a test
        // logs in itself.
        Authorization.getInstance().clearAuth();
        // Keeps the stub's draw unsettled; only the history test settles it, after placing its
        // ticket through the stub.
        server.state().toto.settled = false;
    }

    /** Home's toto tile: the TotoActivity it starts, with the draw loaded. */
    private static TotoActivity openToto() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onTotoClick(home.findViewById(R.id.cart_items_count));
        // Consumes the intent Home started, so the toto activity is built with whatever extras
        // Home put on it.
        Intent toToto = shadowOf(home).getNextStartedActivity();
        TotoActivity toto = Robolectric.buildActivity(TotoActivity.class, toToto).setup().get();
        // The draw loads asynchronously; without this wait the fields read right after would still
        // be unset.
        waitFor(() -> toto.getTotoResponse() != null);
        return toto;
    }

    /** Clicks the boxes of the event's row so that exactly these outcomes ("1", "X", "2") are ticked. */
    private static void pick(TotoActivity toto, int event, String outcomes) {
        ListView list = (ListView) toto.findViewById(android.R.id.list);
        // Inflates a fresh row for the event; the later assertions rely on clicks on this detached
        // row reaching the activity's picks.
        View row = list.getAdapter().getView(event, null, list);
        for (int i = 0; i < 3; i++) {
            CheckBox box = (CheckBox) row.findViewById(BOXES[i]);
            // A box is clicked only when its state differs from the wanted one, so repeated picks
            // are stable. With "1X" at i = 2, "2" is absent, so a ticked box is unticked; ""
            // unticks all three.
            if (box.isChecked() != outcomes.contains("1X2".substring(i, i + 1))) {
                box.performClick();
            }
        }
    }

    private static void pickAll(TotoActivity toto, String... picks) {
        // picks[i] goes to row i, while the server numbers events from 1, as the "1:1X" bets show.
        for (int i = 0; i < picks.length; i++) {
            pick(toto, i, picks[i]);
        }
    }

    private static void login(Dialog dialog, String clientCode, String password) {
        ((EditText) dialog.findViewById(R.id.auth_login)).setText(clientCode);
        ((EditText) dialog.findViewById(R.id.auth_password)).setText(password);
        dialog.findViewById(R.id.auth_button_login).performClick();
    }

    private static String text(TotoActivity toto, int id) {
        return ((TextView) toto.findViewById(id)).getText().toString();
    }

    private static String hint(TotoActivity toto) {
        return ((EditText) toto.findViewById(R.id.toto_sum_field)).getHint().toString();
    }

    /** The alert dialog shown last, unless it is a task's progress dialog. */
    private static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is an AlertDialog, so while a task runs the latest alert may be its
        // progress; returning null keeps waitFor waiting for the real result.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static List<String> bets(State.TotoTicket ticket) {
        List<String> bets = new ArrayList<>();
        for (State.TotoPick pick : ticket.picks) {
            // Formats each pick as "number:bet" so a whole ticket compares as one list.
            bets.add(pick.number + ":" + pick.bet);
        }
        return bets;
    }

    @Test
    public void betOnTheDrawWithLoginPlacesTheTicket() throws Exception {
        State state = server.state();
        double balance = state.account(1234567).balance;
        int placed = state.totoTickets.size();
        TotoActivity toto = openToto();
        assertEquals(" 345", text(toto, R.id.toto_number_text));
        assertEquals(" 150000.00 RUB", text(toto, R.id.toto_pool_text));
        assertEquals(" 500000.00 RUB", text(toto, R.id.toto_jackpot_text));
        // The list has one row more than the draw's six events.
        assertEquals(6, ((ListView) toto.findViewById(android.R.id.list)).getAdapter().getCount() - 1);
        Button bet = (Button) toto.findViewById(R.id.toto_bet_btn);
        // Stays disabled until every event has a pick; clearing one row disables it again.
        assertFalse(bet.isEnabled());

        pickAll(toto, "1X", "1X2", "2", "X", "1", "12");
        assertTrue(bet.isEnabled());
        // Logged out, the app shows no account minimum.
        assertEquals("Stake, at least 0", hint(toto));
        ((EditText) toto.findViewById(R.id.toto_sum_field)).setText("60");
        bet.performClick();
        // Logged out, the bet click opens the toto login dialog instead of sending the ticket.
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof TotoActivity.TotoAuthDialog);
        login(auth, "1234567", "secret");
        // Waits for both the stub's new ticket and the result alert, since the ticket is recorded
        // before the alert appears.
        waitFor(() -> state.totoTickets.size() == placed + 1 && shownAlert() != null);

        State.TotoTicket ticket = state.totoTickets.get(placed);
        assertEquals(List.of("1:1X", "2:1X2", "3:2", "4:X", "5:1", "6:12"), bets(ticket));
        assertEquals(60, ticket.sum, 0);
        // The stake is taken from the account balance.
        assertEquals(balance - 60, state.account(1234567).balance, 0.001);
        AlertDialog done = shownAlert();
        assertEquals("Your toto bet has been accepted.\nTicket: " + ticket.number, message(done));
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the acceptance alert closes the toto screen.
        waitFor(toto::isFinishing);
    }

    @Test
    public void minimumStakeFollowsThePicksAndALowerStakeIsRefused() throws Exception {
        TotoActivity toto = openToto();
        // A login dialog whose onLogin only dismisses, so the test is logged in before picking and
        // the hint shows the account's minimum.
        AuthorizationDialog dialog = new AuthorizationDialog(toto) {
            @Override
            public void onLogin() {
                dismiss();
            }
        };
        dialog.show();
        login(dialog, "1234567", "secret");
        waitFor(() -> Authorization.getInstance().isAuthorized());
        Button bet = (Button) toto.findViewById(R.id.toto_bet_btn);

        // 1234567: 5 a variant, 20 at least.
        pickAll(toto, "1", "X", "2", "1", "X", "2");
        // Six single picks make 1 variant; 1 × 5 is below the floor, so 20.
        assertEquals("Stake, at least 20", hint(toto));
        pick(toto, 0, "1X");
        pick(toto, 1, "1X2");
        // Rows 0 and 1 now hold 2 and 3 outcomes: 2 × 3 = 6 variants × 5 = 30.
        assertEquals("Stake, at least 30", hint(toto));
        pick(toto, 5, "");
        assertFalse(bet.isEnabled());
        pick(toto, 5, "X2");
        assertTrue(bet.isEnabled());
        // Row 5 with "X2" doubles it: 12 variants × 5 = 60.
        assertEquals("Stake, at least 60", hint(toto));

        int placed = server.state().totoTickets.size();
        ((EditText) toto.findViewById(R.id.toto_sum_field)).setText("59.99");
        bet.performClick();
        // 59.99 is refused in the app before any request, so the stub's ticket count is unchanged.
        assertEquals("The stake must be at least 60", message(shownAlert()));
        assertEquals(placed, server.state().totoTickets.size());
    }

    @Test
    public void serverRefusesAStakeBelowItsMinimumAndAWrongPassword() throws Exception {
        State state = server.state();
        int placed = state.totoTickets.size();
        TotoActivity toto = openToto();
        // 2 × 3 × 1 × 1 × 1 × 1 = 6 variants, whose server minimum is 30, so 25 is refused.
        pickAll(toto, "1X", "1X2", "1", "1", "1", "1");
        EditText sum = (EditText) toto.findViewById(R.id.toto_sum_field);
        Button bet = (Button) toto.findViewById(R.id.toto_bet_btn);

        // Logged out the app knows no minimum; the server checks it after the login.
        sum.setText("25");
        bet.performClick();
        // Logged out, the bet click shows the login dialog, and the bet goes to the server only
        // after it.
        login(ShadowDialog.getLatestDialog(), "1234567", "secret");
        waitFor(() -> shownAlert() != null);
        AlertDialog refused = shownAlert();
        assertEquals("The minimum stake for 6 variants is 30.00", message(refused));
        assertEquals(placed, state.totoTickets.size());

        // The password changed since the login: the auth is dropped and the login asked again.
        Authorization.getInstance().setPassword("old");
        sum.setText("30");
        bet.performClick();
        // The server rejects the stored credentials and the app clears its auth in response; the
        // wait covers that round trip.
        waitFor(() -> !Authorization.getInstance().isAuthorized());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again instanceof TotoActivity.TotoAuthDialog);
        assertEquals(toto.getString(R.string.auth_failed),
                ((TextView) again.findViewById(R.id.auth_error_label)).getText().toString());
        // No ticket is recorded by either refused attempt.
        assertEquals(placed, state.totoTickets.size());
    }

    @Test
    public void ticketFromTheBetHistoryShowsPicksScoresAndOutcomes() throws Exception {
        State state = server.state();
        List<State.TotoPick> picks = new ArrayList<>();
        String[] bets = {"1", "X2", "1", "2", "1X2", "X"};
        for (int i = 0; i < bets.length; i++) {
            State.TotoPick pick = new State.TotoPick();
            pick.number = i + 1;
            pick.bet = bets[i];
            picks.add(pick);
        }
        // Placed directly in the stub with stake 40, bypassing the app.
        State.TotoTicket placed = state.placeToto(state.account(1234567), 40, picks);
        // Scores by event: 2:1 home win, "1" wins; 0:0 draw, "X2" wins; 0:1 away, "1" loses; 3:1
        // home, "2" loses; 1:1 draw, "1X2" wins; 2:2 draw, "X" wins. That gives the 4/6 asserted
        // below.
        state.settleToto("2:1", "0:0", "0:1", "3:1", "1:1", "2:2");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onAccountClick(home.findViewById(R.id.cart_items_count));
        login(ShadowDialog.getLatestDialog(), "1234567", "secret");
        // Login runs asynchronously; peek leaves the intent in place for getNextStartedActivity
        // below.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        account.onBetHistoryClicked(null);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        ListView historyList = (ListView) history.findViewById(android.R.id.list);
        // The history loads asynchronously and the adapter is set only once it arrives.
        waitFor(() -> historyList.getAdapter() != null);
        int row = 0;
        // The ticket's row position is not fixed, so rows are searched by the ticket's marker.
        while (!placed.marker.equals(((HistoryItem) historyList.getAdapter().getItem(row)).getMarker())) {
            row++;
        }
        historyList.performItemClick(null, row, row);
        Intent toTicket = shadowOf(history).getNextStartedActivity();
        // The history passes the ticket's marker to the ticket screen.
        assertEquals(placed.marker, toTicket.getStringExtra(HistoryActivity.MARKER));

        TotoTicketActivity ticket = Robolectric.buildActivity(TotoTicketActivity.class, toTicket).setup().get();
        waitFor(() -> ticket.getListView().getAdapter() != null);
        assertEquals("40.0 RUB", ticket.getSumText().getText().toString());
        assertEquals("0.0 RUB", ticket.getWinSumText().getText().toString());
        assertEquals("4/6", ticket.getWonText().getText().toString());
        ListAdapter rows = ticket.getListView().getAdapter();
        assertEquals(6, rows.getCount());
        View second = rows.getView(1, null, ticket.getListView());
        assertEquals("X2", ((TextView) second.findViewById(R.id.toto_ticket_event_bet)).getText().toString());
        assertEquals("0:0", ((TextView) second.findViewById(R.id.toto_ticket_event_score)).getText().toString());
        // The second event (X2, 0:0) is won, which shows as the won background drawable.
        assertEquals(R.drawable.toto_ticket_event_won,
                shadowOf(second.findViewById(R.id.toto_ticket_won).getBackground()).getCreatedFromResId());
        View third = rows.getView(2, null, ticket.getListView());
        assertEquals(R.drawable.toto_ticket_event_not_won,
                shadowOf(third.findViewById(R.id.toto_ticket_won).getBackground()).getCreatedFromResId());
        assertEquals(placed.calcTime, ticket.getCalcTimeText().getText().toString());
    }
}

/*
 * Runs the support ticket screens after a login through the account screen: the ticket list, the
 * new ticket form and a ticket's log. Tests seed tickets straight into server.state(), open the
 * screens the app starts, and read results back from both views and that state. The @Before hook
 * logs out and empties the tickets, so each test logs in afresh and sees only what it adds. Form
 * tests pick a type and a theme through list dialogs, then fill the rows that theme brings; the
 * server checks what the app leaves to it.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.model.Ticket;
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
 * Support tickets, reached from the account screen after login: the list, a new ticket and a
 * ticket's log.
 */
public class TicketsTest extends AppTestSupport {

    /**
     * Clears the stored login and the server's tickets, leaving the ticket types and themes in the
     * state untouched; tests seed their tickets after this runs.
     */
    @Before
    public void loggedOutWithNoTickets() {
        Authorization.getInstance().clearAuth();
        server.state().tickets.clear();
    }

    /** Home → account (login 1234567) → tickets: the TicketsActivity the account screen starts. */
    private TicketsActivity openTickets() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // While logged out, the account tap opens a login dialog; a successful login makes the
        // home screen start the account screen.
        home.onAccountClick(home.findViewById(R.id.cart_items_count));
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.auth_login)).setText("1234567");
        ((EditText) login.findViewById(R.id.auth_password)).setText("secret");
        login.findViewById(R.id.auth_button_login).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity can take it
        // next.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent toAccount = shadowOf(home).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), toAccount.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, toAccount).setup().get();
        account.findViewById(R.id.account_tickets).performClick();
        Intent toTickets = shadowOf(account).getNextStartedActivity();
        TicketsActivity tickets = Robolectric.buildActivity(TicketsActivity.class, toTickets).setup().get();
        // The list is read only once its adapter is set.
        waitFor(() -> tickets.getListView().getAdapter() != null);
        return tickets;
    }

    /** A ticket of 1234567 in the server's state, with the given status and post date. */
    private State.Ticket ticket(String themeCode, String status, String postDate) {
        // Searches every type for the theme with this code and adds a ticket for account 1234567
        // with no field values. Status and post date are set on the returned object afterwards,
        // and an unknown code throws IllegalArgumentException.
        State state = server.state();
        for (State.TicketType type : state.ticketTypes) {
            for (State.TicketTheme theme : type.themes) {
                if (theme.code.equals(themeCode)) {
                    State.Ticket t = state.addTicket(state.account(1234567), type, theme, new ArrayList<>());
                    t.status = status;
                    t.postDate = postDate;
                    return t;
                }
            }
        }
        throw new IllegalArgumentException(themeCode);
    }

    private static int ticketRows(TicketsActivity activity) {
        ListView list = activity.getListView();
        // Once a footer is added, the ListView's adapter counts the footer too, so it is
        // subtracted to count ticket rows only: 1 row plus 1 footer gives a count of 2.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void listShowsOpenTicketsThenAllAndARowOpensItsLog() throws Exception {
        // The closed ticket is the newer of the two, posted a day after the open one.
        State.Ticket closed = ticket("Q1", State.TICKET_CLOSED, "02.03.2024 10:00:00");
        State.Ticket open = ticket("P1", State.TICKET_OPEN, "01.03.2024 09:00:00");
        TicketsActivity activity = openTickets();
        ListView list = activity.getListView();

        // The first load lists only open tickets, so just the open one shows, with a footer for
        // showing the rest.
        assertEquals(1, ticketRows(activity));
        assertEquals(1, list.getFooterViewsCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(Integer.toString(open.id), ((TextView) row.findViewById(R.id.ticket_id)).getText().toString());
        assertEquals("Cash at a betting shop", ((TextView) row.findViewById(R.id.ticket_theme)).getText().toString());

        // Clicking the footer loads all tickets and removes the footer; the closed ticket then
        // sorts first as the newer.
        activity.getFooterView().performClick();
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(2, ticketRows(activity));

        // A null view is passed, and the click is resolved by position. The log screen receives
        // the Ticket as the TICKET_KEY extra, whose id is a String.
        list.performItemClick(null, 0, 0);
        Intent toLog = shadowOf(activity).getNextStartedActivity();
        assertEquals(TicketsLogActivity.class.getName(), toLog.getComponent().getClassName());
        assertEquals(Integer.toString(closed.id),
                ((Ticket) toLog.getSerializableExtra(TicketsLogActivity.TICKET_KEY)).id);
    }

    @Test
    public void ticketsPostedAtTheSameTimeAreListedNewestFirst() throws Exception {
        // Sixteen tickets per post date, interleaved: even i gets 01.03 and odd i gets 02.03.
        for (int i = 0; i < 32; i++) { // two post dates in turn
            ticket("P1", State.TICKET_OPEN, i % 2 == 0 ? "01.03.2024 09:00:00" : "02.03.2024 10:00:00");
        }
        TicketsActivity activity = openTickets();
        ListView list = activity.getListView();

        // All 32 are open, so all show on the first load; row 0 must carry the later date and row
        // 31 the earlier one.
        assertEquals(32, ticketRows(activity));
        View first = list.getAdapter().getView(0, null, list);
        View last = list.getAdapter().getView(31, null, list);
        assertEquals("02.03.2024 10:00:00", ((TextView) first.findViewById(R.id.ticket_date)).getText().toString());
        assertEquals("01.03.2024 09:00:00", ((TextView) last.findViewById(R.id.ticket_date)).getText().toString());
    }

    /** Picks the item with this text from the list dialog shown last. */
    private static void pick(String text) {
        // Matches items by toString and clicks by position; throws AssertionError when nothing
        // matches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static EditText field(TicketNewActivity activity, int row) {
        LinearLayout fields = (LinearLayout) activity.findViewById(R.id.fields_container);
        // Each row of the fields container holds its own editable field, and the row index follows
        // the order of the theme's fields.
        return (EditText) fields.getChildAt(row).findViewById(R.id.ticket_field);
    }

    /** Picks the type, then the theme, and waits for the theme's rows. */
    private static LinearLayout choose(TicketNewActivity activity, String type, String theme, int fieldCount)
            throws Exception {
        // The type click is repeated inside the wait until the latest dialog is a
        // TicketListDialog, since an earlier click may show none.
        waitFor(() -> {
            activity.findViewById(R.id.type).performClick();
            return ShadowDialog.getLatestDialog() instanceof TicketNewActivity.TicketListDialog;
        });
        pick(type);
        // isShowing is checked as well, because the type dialog just picked is also a
        // TicketListDialog and may still be the latest.
        waitFor(() -> {
            activity.findViewById(R.id.theme).performClick();
            Dialog themes = ShadowDialog.getLatestDialog();
            return themes instanceof TicketNewActivity.TicketListDialog && themes.isShowing();
        });
        pick(theme);
        LinearLayout fields = (LinearLayout) activity.findViewById(R.id.fields_container);
        // fieldCount is the number of rows the chosen theme creates; waiting on it confirms that
        // theme's fields arrived.
        waitFor(() -> fields.getChildCount() == fieldCount);
        return fields;
    }

    @Test
    public void newTicketWithTheServersTypesThemesAndFieldsShowsInTheList() throws Exception {
        TicketsActivity tickets = openTickets();
        // The form is started for a result, so the list refreshes only when that result is
        // received.
        tickets.onNewTicketClick(null);
        Intent toNew = shadowOf(tickets).getNextStartedActivityForResult().intent;
        TicketNewActivity activity = Robolectric.buildActivity(TicketNewActivity.class, toNew).setup().get();
        Button send = (Button) activity.findViewById(R.id.ticket_send_button);

        LinearLayout fields = choose(activity, "Question", "Bet settlement", 3);
        assertEquals("Coupon*", ((TextView) fields.getChildAt(0).findViewById(R.id.ticket_field_name)).getText().toString());
        // With row 0 (Coupon*) and row 2 empty, send stays off. Filling both enables it even
        // though row 1 is left empty.
        assertFalse(send.isEnabled());
        field(activity, 0).setText("1001");
        field(activity, 2).setText("The bet was settled as lost");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Delivering RESULT_OK makes the list reload with the new ticket as its only row, and the
        // server stored the coupon as the first value.
        shadowOf(tickets).receiveResult(toNew, Activity.RESULT_OK, null);
        waitFor(() -> ticketRows(tickets) == 1);
        View row = tickets.getListView().getAdapter().getView(0, null, tickets.getListView());
        assertEquals("Bet settlement", ((TextView) row.findViewById(R.id.ticket_theme)).getText().toString());
        assertEquals("Question", ((TextView) row.findViewById(R.id.ticket_type)).getText().toString());
        assertEquals("1001", server.state().tickets.get(0).values.get(0).value);
    }

    private TicketNewActivity openNewTicket() throws Exception {
        TicketsActivity tickets = openTickets();
        tickets.onNewTicketClick(null);
        Intent toNew = shadowOf(tickets).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TicketNewActivity.class, toNew).setup().get();
    }

    @Test
    public void sendNeedsTheRequiredFieldsFilledAndMatchingAndTheServerChecksTheOptionalOnes() throws Exception {
        TicketNewActivity activity = openNewTicket();
        Button send = (Button) activity.findViewById(R.id.ticket_send_button);
        choose(activity, "Question", "Bet settlement", 3);

        // 12a fails the coupon's check while 12 passes. A comment of only spaces counts as empty
        // and disables send again.
        field(activity, 0).setText("12a");
        field(activity, 2).setText("Settled wrong");
        assertFalse(send.isEnabled());
        field(activity, 0).setText("12");
        assertTrue(send.isEnabled());
        field(activity, 2).setText("   ");
        assertFalse(send.isEnabled());

        // An optional field is not checked by the app, but the server refuses a wrong one.
        choose(activity, "Question", "Account and login", 2);
        // Switching theme rebuilds the form with this theme's two rows. The reply e-mail is not
        // checked by the app, so send is enabled.
        field(activity, 0).setText("How do I change my login?");
        field(activity, 1).setText("not an e-mail");
        assertTrue(send.isEnabled());
        send.performClick();
        // The server's refusal comes back as an alert naming the field and its value; the form
        // stays open and no ticket is stored.
        waitFor(() -> shownAlert() != null);
        assertEquals("Wrong Reply e-mail: not an e-mail", shadowOf(shownAlert()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertTrue(server.state().tickets.isEmpty());
    }

    @Test
    public void payoutSendsTheRegionCodeTheShopAndTheDefaults() throws Exception {
        TicketNewActivity activity = openNewTicket();
        Button send = (Button) activity.findViewById(R.id.ticket_send_button);
        // Row 0 is a note whose text is shown as its name, and row 2 is prefilled with RUB. Rows 3
        // and 4 are picked from list dialogs.
        LinearLayout fields = choose(activity, "Payout", "Cash at a betting shop", 5);
        assertEquals("Bring your passport to the shop.",
                ((TextView) fields.getChildAt(0).findViewById(R.id.ticket_field_name)).getText().toString());
        assertEquals("RUB", field(activity, 2).getText().toString());

        // The region is picked twice, and the last pick wins. With no shop yet send stays off,
        // because the shop is required here.
        field(activity, 1).setText("100.50");
        field(activity, 3).performClick();
        pick("Saint Petersburg");
        field(activity, 3).performClick();
        pick("Moscow");
        assertFalse(send.isEnabled());
        field(activity, 4).performClick();
        pick("Shop on Arbat");
        // Picking a shop shows its address in the shop row.
        assertEquals("Arbat st. 25", ((TextView) fields.getChildAt(4).findViewById(R.id.ticket_field_address))
                .getText().toString());
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(activity::isFinishing);

        // Values are sent in field order as name=value, including the note text and the default
        // currency.
        List<String> values = new ArrayList<>();
        for (State.FieldValue value : server.state().tickets.get(0).values) {
            values.add(value.name + "=" + value.value);
        }
        assertEquals(List.of("Note=Bring your passport to the shop.", "Amount=100.50", "Currency=RUB",
                "Region=Moscow", "Shop=Shop on Arbat"), values);
    }

    @Test
    public void anOptionalShopLeftUnpickedOrLeftInAnotherRegionIsSentEmpty() throws Exception {
        // The shop is field 4 of the second type's first theme. Making it optional changes the
        // shared server state, so the finally block sets required back to true even when the test
        // fails.
        JsonObject shop = server.state().ticketTypes.get(1).themes.get(0).fields.get(4);
        shop.addProperty("required", false);
        try {
            TicketNewActivity activity = openNewTicket();
            Button send = (Button) activity.findViewById(R.id.ticket_send_button);
            choose(activity, "Payout", "Cash at a betting shop", 5);
            field(activity, 1).setText("100");
            field(activity, 3).performClick();
            pick("Moscow");
            field(activity, 4).performClick();
            pick("Shop on Arbat");
            // Changing the region after a shop was picked leaves that shop in the other region.
            // Since the shop is optional, send stays enabled and the shop goes out as an empty
            // value.
            field(activity, 3).performClick();
            pick("Saint Petersburg");
            assertTrue(send.isEnabled());
            send.performClick();
            waitFor(activity::isFinishing);
            State.FieldValue sent = server.state().tickets.get(0).values.get(4);
            assertEquals("Shop", sent.name);
            assertEquals("", sent.value);
        } finally {
            shop.addProperty("required", true);
        }
    }

    @Test
    public void aThemesFieldsArrivingAfterAnotherThemeWasPickedAreNotShown() throws Exception {
        TicketNewActivity activity = openNewTicket();
        choose(activity, "Question", "Bet settlement", 3);
        // Switching to Account and login and back to Bet settlement starts two field loads. The
        // answer for the theme no longer chosen must not replace the rows.
        activity.findViewById(R.id.theme).performClick();
        pick("Account and login");
        activity.findViewById(R.id.theme).performClick();
        pick("Bet settlement");
        // Waits for the latest alert dialog to close before counting; 3 rows means only the Bet
        // settlement fields are shown.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.fields_container)).getChildCount());
    }

    /** The alert dialog shown last, unless it is a task's progress dialog. */
    private static AlertDialog shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is filtered out to wait only for message
        // alerts. A null result also means nothing is shown yet.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private static String infoText(TicketsLogActivity activity) {
        // Ends each info child's text with a newline, so a check such as ": Answered\n" matches a
        // whole value.
        ViewGroup info = (ViewGroup) activity.findViewById(R.id.ticket_info);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < info.getChildCount(); i++) {
            sb.append(((TextView) info.getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void logShowsEventsTakesACommentAndClosesTheTicket() throws Exception {
        State.Ticket t = ticket("Q1", State.TICKET_OPEN, "01.03.2024 09:00:00");
        // The support answer becomes the log's first entry and sets the ticket's status to
        // Answered.
        server.state().answerTicket(t.id, "Please send your login");
        TicketsActivity tickets = openTickets();
        tickets.getListView().performItemClick(null, 0, 0);
        Intent toLog = shadowOf(tickets).getNextStartedActivityForResult().intent;
        TicketsLogActivity activity = Robolectric.buildActivity(TicketsLogActivity.class, toLog).setup().get();
        ListView log = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> log.getAdapter() != null);

        assertEquals(1, log.getAdapter().getCount());
        View row = log.getAdapter().getView(0, null, log);
        assertEquals("Support", ((TextView) row.findViewById(R.id.ticket_log_commentator)).getText().toString());
        String info = infoText(activity);
        assertTrue(info, info.contains(": " + t.id + "\n"));
        assertTrue(info, info.contains(": Answered\n"));

        // The comment dialog's view is the EditText itself. Confirming appends the comment as
        // entry 2 and turns the status from Answered back to Open.
        activity.onCreateCommentClicked(null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("It is 1234567");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> log.getAdapter().getCount() == 2);
        assertEquals("It is 1234567", ((TextView) log.getAdapter().getView(1, null, log)
                .findViewById(R.id.ticket_log_text)).getText().toString());
        assertEquals(info.replace("Answered", "Open"), infoText(activity));

        // Closing shows an alert with the closed text and marks the ticket closed in the server's
        // state; the alert's OK button finishes the log.
        activity.findViewById(R.id.ticket_close).performClick();
        waitFor(() -> shownAlert() != null && shownAlert() != ask);
        assertEquals(activity.getString(R.string.ticket_closed_text), shadowOf(shownAlert()).getMessage().toString());
        assertEquals(State.TICKET_CLOSED, t.status);
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // Even a cancelled result makes the list reload. The ticket, now closed, drops out because
        // the first load lists only open tickets.
        shadowOf(tickets).receiveResult(toLog, Activity.RESULT_CANCELED, null);
        waitFor(() -> ticketRows(tickets) == 0);
    }

    @Test
    public void aClosedTicketShowsNoCloseAndItsCommentIsRefused() throws Exception {
        State.Ticket t = ticket("Q2", State.TICKET_CLOSED, "01.03.2024 09:00:00");
        TicketsActivity tickets = openTickets();
        // A closed ticket stays hidden until the footer loads all tickets.
        assertEquals(0, ticketRows(tickets));
        tickets.getFooterView().performClick();
        waitFor(() -> ticketRows(tickets) == 1);
        tickets.getListView().performItemClick(null, 0, 0);
        Intent toLog = shadowOf(tickets).getNextStartedActivityForResult().intent;
        TicketsLogActivity activity = Robolectric.buildActivity(TicketsLogActivity.class, toLog).setup().get();
        ListView log = (ListView) activity.findViewById(android.R.id.list);
        waitFor(() -> log.getAdapter() != null);
        // The close button is hidden for a ticket that is already closed.
        assertEquals(View.GONE, activity.findViewById(R.id.ticket_close).getVisibility());

        activity.onCreateCommentClicked(null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Still wrong");
        // The comment dialog still opens, but the server refuses the comment with a message and
        // stores nothing.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shownAlert() != null && shownAlert() != ask);
        assertEquals("The ticket is closed", shadowOf(shownAlert()).getMessage().toString());
        assertTrue(t.comments.isEmpty());
    }
}

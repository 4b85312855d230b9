/*
 * Tests QuotesActivity under Robolectric against the test server that is restarted before each
 * test. The screen is reached in three ways: by an event number typed into the menu dialog of
 * SportKindsActivity, by tapping a row of EventsActivity, or by building it straight from an
 * Intent. Helpers read texts and QuoteButton values by view id, wait for the message AlertDialog
 * that ends a failed load, and fetch the BetChoiceDialog that a quote tap opens. Tests wait for
 * the expandable adapter to be set before asserting. Server changes made through server.route or
 * server.state() show up in later requests and refreshes.
 */
package com.meldalor.activity;

import static com.meldalor.activity.LineScreens.click;
import static com.meldalor.activity.LineScreens.next;
import static com.meldalor.activity.LineScreens.row;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.dialog.BetChoiceDialog;
import com.meldalor.model.LineType;
import com.meldalor.model.Quote;
import com.meldalor.model.Subcategory;
import com.meldalor.stub.LineHandlers;
import com.meldalor.util.QuoteButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The quotes of one event: the main quote buttons, the subcategories, score and timer on the
 * live line; opened from the events list or by event number from the menu.
 */
public class LineQuotesTest extends AppTestSupport {

    /** The tests change the line; each starts from the data file's. */
    @Before
    public void freshLine() throws InterruptedException {
        restartServer();
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView on this screen; an id the
     * layout lacks gives a null and a NullPointerException here.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The id must belong to a QuoteButton, otherwise the cast throws ClassCastException.
     */
    private static QuoteButton button(Activity screen, int id) {
        return (QuoteButton) screen.findViewById(id);
    }

    /** Opens the event with this number through the menu of a line screen. */
    private static QuotesActivity byNumber(String number) throws Exception {
        // The live line type makes the kinds screen, and the event found by number, come from the
        // live line.
        Intent intent = new Intent().putExtra("line-type", LineType.LIVE);
        SportKindsActivity kinds = Robolectric.buildActivity(SportKindsActivity.class, intent).setup().get();
        // The menu is used only once the kinds list has loaded, so the screen is fully set up
        // before the dialog opens.
        waitFor(() -> kinds.getListAdapter() != null);
        shadowOf(kinds).clickMenuItem(R.id.menu_event_number);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the number field still empty the positive button is disabled; this is checked
        // before any text is typed.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.event_number)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The start of the quotes screen is not assumed to be recorded right after the click; this
        // polls until one is. Then next() takes that intent, checks it targets QuotesActivity and
        // builds it.
        waitFor(() -> shadowOf(kinds).peekNextStartedActivity() != null);
        return next(kinds, QuotesActivity.class);
    }

    /** The message dialog the screen shows once its load is over. */
    private static AlertDialog messageDialog() throws Exception {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded, together with dialogs
        // that have no message; otherwise the loading dialog could be taken for the result.
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)
                    && shadowOf(dialog).getMessage() != null;
        });
        // Reads the latest dialog again after the wait; it is the one that matched the predicate
        // unless another dialog opened in between.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Does not wait. Call it right after the tap that opens the dialog; any other latest dialog
     * fails the instanceof assertion.
     */
    private static BetChoiceDialog betDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BetChoiceDialog);
        return (BetChoiceDialog) dialog;
    }

    @Test
    public void eventNumberFromTheMenuOpensTheLiveEventWithScoreTimerAndQuotes() throws Exception {
        // Number 111 is typed into the menu dialog; the event it opens carries id 1101, as checked
        // below, so numbers and ids are different values.
        QuotesActivity quotes = byNumber("111");
        waitFor(() -> quotes.getExpandableListAdapter() != null);

        assertEquals("Manchester United", text(quotes, R.id.quotes_team1));
        assertEquals("Tottenham", text(quotes, R.id.quotes_team2));
        assertEquals("1", text(quotes, R.id.quotes_score_1));
        assertEquals("0", text(quotes, R.id.quotes_score_2));
        assertEquals("Yellow card: Tottenham", text(quotes, R.id.quotes_comment));
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.live_timer).getVisibility());
        // The pattern accepts minutes 35 to 39 with two-digit seconds, e.g. "37:05"; the message
        // argument prints the actual timer text when it does not match.
        assertTrue(text(quotes, R.id.live_timer), text(quotes, R.id.live_timer).matches("3[5-9]:\\d\\d"));
        assertEquals("1.45", button(quotes, R.id.quotes_button_1).getValue());
        assertEquals("2.60", button(quotes, R.id.quotes_button_x2).getValue());

        ExpandableListView subcategories = quotes.getExpandableListView();
        // Both subcategory groups are expanded when the screen opens, not only the first.
        assertEquals(2, subcategories.getExpandableListAdapter().getGroupCount());
        assertTrue(subcategories.isGroupExpanded(0));
        assertTrue(subcategories.isGroupExpanded(1));
        Subcategory first = (Subcategory) subcategories.getExpandableListAdapter().getGroup(0);
        assertEquals(LineType.LIVE, first.getLineType());
        assertEquals(1101, first.getEventId());

        // Tapping a main quote button opens the bet choice dialog showing that quote's value.
        button(quotes, R.id.quotes_button_1).performClick();
        assertEquals("1.45", ((TextView) betDialog().findViewById(R.id.bet_choice_quote_value_text)).getText().toString());
    }

    @Test
    public void aLoadByNumberCancelledByAPauseClosesTheScreenWithoutARefresh() throws Exception {
        // The explicit component plus EVENT_NUMBER_KEY makes the screen load by number itself,
        // with no prior list screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuotesActivity.class)
                .putExtra(QuotesActivity.EVENT_NUMBER_KEY, 111);
        // uncaughtDuring gathers exceptions thrown while the block runs; an empty list means the
        // cancelled load raised nothing.
        assertEquals(List.of(), uncaughtDuring(() -> {
            // Setup and pause both run inside whileTasksHeld, so the screen is paused before its
            // load by number can end. Resuming afterwards must close the screen rather than
            // refresh it.
            ActivityController<QuotesActivity> controller = whileTasksHeld(
                    () -> Robolectric.buildActivity(QuotesActivity.class, intent).setup().pause());
            QuotesActivity quotes = controller.resume().get();
            waitFor(quotes::isFinishing);
            return null;
        }));
    }

    @Test
    public void eventWithoutDrawClosesTheMissingButtonsAndOffersItsHandicap() throws Exception {
        // A full-line event list for entity 301; position 1 of that list opens the event whose
        // quotes are checked.
        Intent intent = new Intent().putExtra("line-type", LineType.FULL).putExtra("entity-id", new int[] {301});
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        waitFor(() -> events.getListAdapter() != null);
        click(events.getListView(), 1);
        QuotesActivity quotes = next(events, QuotesActivity.class);
        waitFor(() -> quotes.getExpandableListAdapter() != null);

        assertEquals("1.75", button(quotes, R.id.quotes_button_1).getValue());
        assertEquals("2.05", button(quotes, R.id.quotes_button_2).getValue());
        // Each of these four buttons must be both disabled and show "-" for this event.
        for (int id : new int[] {R.id.quotes_button_x, R.id.quotes_button_1x, R.id.quotes_button_12, R.id.quotes_button_x2}) {
            assertFalse(button(quotes, id).isEnabled());
            assertEquals("-", button(quotes, id).getValue());
        }
        // The score table is gone on this full-line event.
        assertEquals(View.GONE, quotes.findViewById(R.id.quotes_score_table).getVisibility());

        ExpandableListView subcategories = quotes.getExpandableListView();
        // Packs group 0, child 1 and converts it to a flat list position. Group headers count as
        // rows, so with group 0 expanded its header sits at 0, child 0 at 1 and child 1 at 2.
        long handicapH1 = ExpandableListView.getPackedPositionForChild(0, 1);
        int position = subcategories.getFlatListPosition(handicapH1);
        View h1 = row(subcategories, position);
        assertEquals("H1", ((TextView) h1.findViewById(R.id.quotes_subcategory_item_name)).getText().toString());
        assertEquals("1.90", ((TextView) h1.findViewById(R.id.quotes_subcategory_item_value)).getText().toString());
        // Clicks the built row through the list, as a tap would, with item id 0.
        subcategories.performItemClick(h1, position, 0);
        // The bet dialog's name joins the quote name with its handicap in brackets, e.g.
        // "H1(-2.5)".
        assertEquals("H1(-2.5)", ((TextView) betDialog().findViewById(R.id.bet_choice_quote_name_text)).getText().toString());
    }

    /** A quote handed in with the event, as the widget does, offers its bet once the quotes are in. */
    @Test
    public void handedInTotalQuoteOffersItsBetWhenTheEventHasNoMainQuotes() throws Exception {
        // Opens event 111 once, only to take a real event object and one of its quotes to hand in
        // below.
        QuotesActivity shown = byNumber("111");
        waitFor(() -> shown.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = shown.getExpandableListAdapter();
        // Uses group 0 when its Subcategory type is 2, otherwise group 1.
        int total = ((Subcategory) adapter.getGroup(0)).getType() == 2 ? 0 : 1;
        // Takes the last child of that group as the quote to hand in.
        Quote over = (Quote) adapter.getChild(total, adapter.getChildrenCount(total) - 1);

        // From here on the server's show_quotes reply is the normal one with the "Quotes" member
        // removed, so the event arrives with no main quotes.
        server.route("/show_quotes", request -> {
            JsonObject response = LineHandlers.showQuotes(request);
            response.remove("Quotes");
            return response;
        });
        // Event, line type and quote are all handed in through the Intent, so this screen does not
        // load by number.
        Intent intent = new Intent().putExtra("line-event", shown.event).putExtra("line-type", LineType.LIVE)
                .putExtra("quote", over);
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, intent).setup().get();
        waitFor(() -> quotes.getExpandableListAdapter() != null);
        // The bet dialog shows the handed-in quote's value once the subcategories have loaded.
        assertEquals(over.getQuote(), ((TextView) betDialog().findViewById(R.id.bet_choice_quote_value_text)).getText().toString());
    }

    @Test
    public void liveRefreshShowsTheNewScore() throws Exception {
        QuotesActivity quotes = byNumber("211");
        waitFor(() -> quotes.getExpandableListAdapter() != null);
        assertEquals("2", text(quotes, R.id.quotes_score_1));

        // Changes the score on the server only; the screen picks it up on its own live refresh,
        // which waitFor polls for.
        server.state().setScore(2101, "3:2");
        waitFor(() -> "3".equals(text(quotes, R.id.quotes_score_1)));
        assertEquals("2", text(quotes, R.id.quotes_score_2));
    }

    @Test
    public void blockedEventShowsEveryQuoteClosed() throws Exception {
        QuotesActivity quotes = byNumber("901");
        waitFor(() -> quotes.getExpandableListAdapter() != null);

        assertFalse(button(quotes, R.id.quotes_button_1).isEnabled());
        assertFalse(button(quotes, R.id.quotes_button_2).isEnabled());
        // The quote keeps showing its value even though its button is disabled.
        assertEquals("2.60", button(quotes, R.id.quotes_button_1).getValue());
        // Team names also stop being clickable on this event.
        assertFalse(quotes.findViewById(R.id.quotes_team1).isClickable());
    }

    @Test
    public void finishedOrUnknownEventShowsTheServersMessage() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.FULL).putExtra("entity-id", new int[] {101});
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        waitFor(() -> events.getListAdapter() != null);
        // The event is finished on the server before the row is tapped, so the quotes load gets
        // the server's message instead of quotes.
        server.state().finishEvent(1003, "2:1");
        click(events.getListView(), 3);
        QuotesActivity over = next(events, QuotesActivity.class);
        AlertDialog info = messageDialog();
        assertEquals("The event Liverpool - Everton is over", shadowOf(info).getMessage().toString());
        // Confirming the message closes the quotes screen.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(over::isFinishing);

        // An unknown number gets the server's error text instead.
        QuotesActivity unknown = byNumber("999");
        AlertDialog error = messageDialog();
        assertEquals("There is no event with this number in the line", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming this error starts HomeActivity rather than only closing the screen.
        waitFor(() -> shadowOf(unknown).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(unknown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribingOnTheQuotesScreenTicksTheEventInTheLiveList() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.LIVE).putExtra("entity-id", new int[] {201});
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        waitFor(() -> events.getListAdapter() != null);
        click(events.getListView(), 1);
        // Peeks at the intent without taking it, since next() below consumes it and receiveResult
        // later needs this same intent.
        Intent opened = shadowOf(events).peekNextStartedActivity();
        QuotesActivity quotes = next(events, QuotesActivity.class);
        waitFor(() -> quotes.getExpandableListAdapter() != null);

        // Subscribing shows the indicator straight away.
        quotes.findViewById(R.id.subscribe_btn).performClick();
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.subscribe_indicator).getVisibility());
        quotes.finish();
        // The quotes screen's result code and intent are handed back to the events list by hand,
        // as Robolectric does not pass results between activities on its own.
        shadowOf(events).receiveResult(opened, shadowOf(quotes).getResultCode(), shadowOf(quotes).getResultIntent());
        assertTrue(((CheckBox) row(events.getListView(), 1).findViewById(R.id.event_checkbox)).isChecked());
    }
}

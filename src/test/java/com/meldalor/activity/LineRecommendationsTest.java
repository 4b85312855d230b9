/*
 * Tests RecommendationsActivity, which opens after a fast bet placed by a logged-in user on the
 * full line. Before each test the server is restarted, the Authorization singleton gets a client
 * code and password, and the current profile gets an enabled fast bet of 100; after each test the
 * login is cleared. betAndRecommendations opens the events list, then the quotes screen, taps the
 * first quote and builds the next screen. The tests then change quotes and events through
 * server.state() and wait for the screen's own refresh to show the changes.
 */
package com.meldalor.activity;

import static com.meldalor.activity.LineScreens.click;
import static com.meldalor.activity.LineScreens.next;
import static com.meldalor.activity.LineScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.model.LineType;
import com.meldalor.util.Authorization;
import com.meldalor.util.QuoteButton;
import com.meldalor.util.settings.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recommendations: the events the server recommends after a bet, with their refresh. */
public class LineRecommendationsTest extends AppTestSupport {

    @Before
    public void freshLineAndFastBetOfALoggedInUser() throws InterruptedException {
        restartServer();
        // Authorization is a singleton, so this login stays until logOut clears it after the test.
        Authorization.getInstance().setClientCode(1234567).setPassword("secret");
        Profile profile = MeldalorApp.getCurrentProfile();
        // With fast bet enabled at 100, a tap on a quote places the bet directly; the tests expect
        // the recommendations screen to start next, not a bet choice dialog.
        profile.setFastBet(100);
        profile.setFastBetEnabled(true);
    }

    @After
    public void logOut() {
        // Clears the shared login so later tests do not run as this user.
        Authorization.getInstance().clearAuth();
    }

    /** Places a fast bet on the first quote of CSKA - Lokomotiv and opens what it recommends. */
    private static RecommendationsActivity betAndRecommendations() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.FULL).putExtra("entity-id", new int[] {102});
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        waitFor(() -> events.getListAdapter() != null);
        click(events.getListView(), 1);
        QuotesActivity quotes = next(events, QuotesActivity.class);
        waitFor(() -> quotes.getExpandableListAdapter() != null);

        quotes.findViewById(R.id.quotes_button_1).performClick();
        // Waits until the bet's reply has led to a started activity, then builds it as
        // RecommendationsActivity.
        waitFor(() -> shadowOf(quotes).peekNextStartedActivity() != null);
        return next(quotes, RecommendationsActivity.class);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static QuoteButton button(View view, int id) {
        return (QuoteButton) view.findViewById(id);
    }

    @Test
    public void betShowsTheRecommendedEventsWithTheirQuotesAndRefreshesThem() throws Exception {
        RecommendationsActivity recommendations = betAndRecommendations();
        // The stored balance of account 1234567 must be 4900 after the 100 stake.
        assertEquals(4900.0, server.state().account(1234567).balance, 0.001);
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        // The result alert stays the latest dialog once the new screen opens; its message starts
        // with the acceptance text and the coupon number.
        assertTrue(shadowOf(result).getMessage().toString().startsWith("Your bet has been accepted.\nCoupon: 100001"));

        ExpandableListView list = recommendations.getListView();
        // There are three groups, and flat positions alternate header and child: headers sit at 0,
        // 2 and 4, and row 1 is the child of the first group.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertTrue(list.isGroupExpanded(0));
        assertTrue(text(row(list, 0), R.id.event_name).startsWith("Arsenal - Chelsea ("));
        assertTrue(text(row(list, 2), R.id.event_name).startsWith("Liverpool - Everton ("));
        assertTrue(text(row(list, 4), R.id.event_name).startsWith("Spartak - Zenit ("));

        View arsenal = row(list, 1);
        assertEquals("2.10", button(arsenal, R.id.quotes_button_1).getValue());
        assertEquals("H1 (-1.5)", button(arsenal, R.id.hand_button_1).getName());
        assertEquals("3.20", button(arsenal, R.id.hand_button_1).getValue());
        assertEquals("Over (2.5)", button(arsenal, R.id.total_button_1).getName());
        assertEquals("1.90", button(arsenal, R.id.total_button_1).getValue());

        // A server quote of 2.2 shows as "2.20", with two decimals.
        server.state().setQuote(1001, 1, 2.2);
        waitFor(() -> "2.20".equals(button(row(list, 1), R.id.quotes_button_1).getValue()));

        // Handicap and total left with their title row only: both tables are hidden.
        for (int quote : new int[] {8, 9, 11, 12}) {
            // Withdraws each of the four quotes from event 1001 on the server; the next refresh
            // has to hide both tables.
            server.state().withdrawQuote(1001, quote);
        }
        waitFor(() -> row(list, 1).findViewById(R.id.hand_buttons).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.total_buttons).getVisibility());

        // Tapping a group header's event layout opens the quotes screen by number, marked as
        // recommended.
        row(list, 0).findViewById(R.id.event_layout).performClick();
        Intent opened = shadowOf(recommendations).getNextStartedActivity();
        assertEquals(101, opened.getIntExtra(QuotesActivity.EVENT_NUMBER_KEY, -1));
        assertTrue(opened.getBooleanExtra("event-recommended", false));
    }

    @Test
    public void refreshDropsEventsThatLeftTheLineAndClosesWhenNoneIsLeft() throws Exception {
        RecommendationsActivity recommendations = betAndRecommendations();
        ExpandableListView list = recommendations.getListView();

        // Once one event is finished, the refresh leaves two groups, so the Spartak header moves
        // from position 4 to position 2.
        server.state().finishEvent(1003, "1:1");
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(text(row(list, 2), R.id.event_name).startsWith("Spartak - Zenit ("));

        // Finishing the last two recommended events leaves nothing, and the screen finishes
        // itself.
        server.state().finishEvent(1001, "0:2");
        server.state().finishEvent(1004, "3:0");
        waitFor(recommendations::isFinishing);
    }
}

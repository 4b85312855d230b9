/*
 * Robolectric tests of the line screens, each starting from a freshly restarted server so that
 * changes earlier tests made to the line are gone. A screen is either reached from the home tile
 * or built directly with an intent carrying line-type, a LineType, and entity-id, an int array of
 * ids from the level above. The test then waits until the list adapter exists, which signals that
 * the asynchronous load has finished. Rows are compared as their shown texts through the
 * LineScreens helpers. Sports and events lists open with a header row, and changes made to
 * server.state() show up on the next load or refresh.
 */
package com.meldalor.activity;

import static com.meldalor.activity.LineScreens.click;
import static com.meldalor.activity.LineScreens.next;
import static com.meldalor.activity.LineScreens.row;
import static com.meldalor.activity.LineScreens.rows;
import static com.meldalor.activity.LineScreens.withText;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The line and the live line: sport kinds, sports and events, with the full/live switch, the
 * time filter, the text filter and the automatic refresh.
 */
public class LineBrowseTest extends AppTestSupport {

    /** The tests change the line; each starts from the data file's. */
    @Before
    public void freshLine() throws InterruptedException {
        restartServer();
    }

    private static EventsActivity events(LineType lineType, int... sportIds) throws Exception {
        // The varargs arrive as an int[] and are put as entity-id, the same extra type that the
        // direct SportsActivity intents below use.
        Intent intent = new Intent().putExtra("line-type", lineType).putExtra("entity-id", sportIds);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        // The adapter is null until the first load finishes.
        waitFor(() -> events.getListAdapter() != null);
        return events;
    }

    /** Picks the time filter entry with this label from the menu's dialog. */
    private static void timeFilter(BaseEntityActivity screen, String label) {
        shadowOf(screen).clickMenuItem(R.id.menu_time_filter);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Entries are matched by their toString, so label must equal the shown text exactly, such
        // as "1 hour".
        ListAdapter entries = dialog.getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (label.equals(entries.getItem(i).toString())) {
                // Clicking the matching entry applies that filter and ends the search; if no entry
                // matched, an AssertionError follows.
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no time filter " + label);
    }

    @Test
    public void lineTileLeadsThroughKindsSportsAndEventsToTheQuotesOfAnEvent() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        withText(home, R.string.home_lines_label).performClick();

        SportKindsActivity kinds = next(home, SportKindsActivity.class);
        waitFor(() -> kinds.getListAdapter() != null);
        assertEquals(asList("Football", "Hockey", "Basketball", "Tennis", "Volleyball"), rows(kinds.getListView()));
        // Row 0 is Football.
        click(kinds.getListView(), 0);

        SportsActivity sports = next(kinds, SportsActivity.class);
        waitFor(() -> sports.getListAdapter() != null);
        // Row 0 names the chosen kind, so clicking row 1 picks England. Premier League.
        assertEquals(asList("Football", "England. Premier League", "Russia. Premier League"), rows(sports.getListView()));
        click(sports.getListView(), 1);

        EventsActivity events = next(sports, EventsActivity.class);
        waitFor(() -> events.getListAdapter() != null);
        // The Corners event sits right after its match; row 3, Liverpool - Everton, is the one
        // opened.
        assertEquals(asList("England. Premier League", "Arsenal - Chelsea", "Arsenal - Chelsea. Corners", "Liverpool - Everton"),
                rows(events.getListView()));
        click(events.getListView(), 3);

        QuotesActivity quotes = next(events, QuotesActivity.class);
        waitFor(() -> quotes.getExpandableListAdapter() != null);
        assertEquals("Liverpool", ((TextView) quotes.findViewById(R.id.quotes_team1)).getText().toString());
        // The event's two team names appear split into separate fields.
        assertEquals("Everton", ((TextView) quotes.findViewById(R.id.quotes_team2)).getText().toString());
    }

    @Test
    public void liveSwitchReloadsTheKindsOfTheLiveLineAndPassesItOn() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.FULL);
        SportKindsActivity kinds = Robolectric.buildActivity(SportKindsActivity.class, intent).setup().get();
        waitFor(() -> kinds.getListAdapter() != null);

        // open_lines_btn reveals the switch. Choosing live reloads the kinds to the three live
        // ones and relabels the button.
        kinds.findViewById(R.id.open_lines_btn).performClick();
        kinds.findViewById(R.id.live_line_button).performClick();
        waitFor(() -> rows(kinds.getListView()).equals(asList("Football", "Hockey", "Tennis")));
        assertEquals(kinds.getString(R.string.live_line_label), ((TextView) kinds.findViewById(R.id.open_lines_btn)).getText());

        // Row 1 of the live kinds is Hockey. The sports screen it opens keeps the live line, so
        // KHL is its single entry.
        click(kinds.getListView(), 1);
        SportsActivity sports = next(kinds, SportsActivity.class);
        waitFor(() -> sports.getListAdapter() != null);
        assertEquals(asList("Hockey", "KHL"), rows(sports.getListView()));
        click(sports.getListView(), 1);

        EventsActivity events = next(sports, EventsActivity.class);
        waitFor(() -> events.getListAdapter() != null);
        assertEquals(asList("KHL", "Ak Bars - Metallurg"), rows(events.getListView()));
    }

    @Test
    public void timeFilterChosenOnKindsKeepsWhatStartsWithinTheHourOnTheNextScreen() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.FULL);
        SportKindsActivity kinds = Robolectric.buildActivity(SportKindsActivity.class, intent).setup().get();
        waitFor(() -> kinds.getListAdapter() != null);

        // Only Football has something starting within the hour.
        timeFilter(kinds, "1 hour");
        assertEquals(asList("Football"), rows(kinds.getListView()));
        click(kinds.getListView(), 0);

        SportsActivity sports = next(kinds, SportsActivity.class);
        waitFor(() -> sports.getListAdapter() != null);
        // The filter chosen on kinds carries over: England. Premier League drops out and only
        // Russia. Premier League remains.
        assertEquals(asList("Football", "Russia. Premier League"), rows(sports.getListView()));
    }

    @Test
    public void timeFilterOnEventsKeepsEachEventUnderItsOwnSport() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.FULL).putExtra("entity-id", new int[] {1});
        SportsActivity sports = Robolectric.buildActivity(SportsActivity.class, intent).setup().get();
        waitFor(() -> sports.getListAdapter() != null);
        ((CheckBox) row(sports.getListView(), 1).findViewById(R.id.item_checkbox)).performClick();
        ((CheckBox) row(sports.getListView(), 2).findViewById(R.id.item_checkbox)).performClick();
        sports.findViewById(R.id.filter_button).performClick();

        EventsActivity events = next(sports, EventsActivity.class);
        waitFor(() -> events.getListAdapter() != null);
        timeFilter(events, "2 hours");
        // With 2 hours, Liverpool - Everton and Spartak - Zenit drop out, while each kept event
        // stays under its league's header.
        assertEquals(asList("England. Premier League", "Arsenal - Chelsea", "Arsenal - Chelsea. Corners",
                "Russia. Premier League", "CSKA - Lokomotiv"), rows(events.getListView()));
        timeFilter(events, "1 hour");
        // Narrowed to 1 hour, nothing is left for England, so its header goes too.
        assertEquals(asList("Russia. Premier League", "CSKA - Lokomotiv"), rows(events.getListView()));
    }

    @Test
    public void textFilterKeepsTheEventsStartingWithTheTextUnderTheirOwnSport() throws Exception {
        EventsActivity events = events(LineType.FULL, 101, 102);
        // The Search key opens the filter field.
        events.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
        events.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        EditText search = (EditText) events.findViewById(R.id.search_box);
        assertEquals(View.VISIBLE, search.getVisibility());

        search.setText("ar");
        // Matching ignores case, so "ar" keeps Arsenal. It tests the start of the text, so
        // Liverpool does not match, and the Corners event keeps its match's prefix.
        assertEquals(asList("England. Premier League", "Arsenal - Chelsea", "Arsenal - Chelsea. Corners"),
                rows(events.getListView()));
        search.setText("sp");
        // With "sp", only Spartak - Zenit matches, and it is shown under its own header.
        assertEquals(asList("Russia. Premier League", "Spartak - Zenit"), rows(events.getListView()));
    }

    @Test
    public void refreshUnderATimeFilterShowsTheLineAsItIsNow() throws Exception {
        // Only the test's own run of the update task refreshes the full line.
        MeldalorApp.getCurrentProfile().setAutoUpdateOnlyLive(true);
        EventsActivity events = events(LineType.FULL, 101, 102);
        timeFilter(events, "1 hour");
        // Under 1 hour, only CSKA - Lokomotiv is shown, at item 1.
        assertEquals(asList("Russia. Premier League", "CSKA - Lokomotiv"), rows(events.getListView()));

        server.state().setBlocked(1005, true);
        // The block is made on the server and picked up by running the update task by hand. The
        // wait ends when item 1 reports blocked, and the rows must still be the filtered ones
        // rather than the whole line.
        events.getUpdateTask().run();
        waitFor(() -> ((Event) events.getListAdapter().getItem(1)).isBlocked());
        assertEquals(asList("Russia. Premier League", "CSKA - Lokomotiv"), rows(events.getListView()));
    }

    @Test
    public void liveEventsListPicksUpAnEventThatGoesLive() throws Exception {
        EventsActivity events = events(LineType.LIVE, 201);
        // Sport 201 starts with one live event.
        assertEquals(asList("KHL", "Ak Bars - Metallurg"), rows(events.getListView()));

        server.state().startEvent(2001);
        // Nothing is run by hand here: starting event 2001 on the server must reach the list
        // through the automatic refresh.
        waitFor(() -> rows(events.getListView()).contains("SKA - CSKA"));
    }

    @Test
    public void emptyLiveSportsAndEventsShowWhatGoesLiveLater() throws Exception {
        Intent intent = new Intent().putExtra("line-type", LineType.LIVE).putExtra("entity-id", new int[] {3});
        SportsActivity sports = Robolectric.buildActivity(SportsActivity.class, intent).setup().get();
        intent = new Intent().putExtra("line-type", LineType.LIVE).putExtra("entity-id", new int[] {301});
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        // Both screens begin with no live entries, so both show list_empty.
        waitFor(() -> sports.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE
                && events.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);

        server.state().startEvent(3001);
        // Once event 3001 goes live, both screens load it without being rebuilt.
        waitFor(() -> sports.getListAdapter() != null && events.getListAdapter() != null);
        assertEquals(asList("Basketball", "Euroleague"), rows(sports.getListView()));
        assertEquals(asList("Euroleague", "Real Madrid - Barcelona"), rows(events.getListView()));
    }

    /** Events whose sport has no name come first, under a blank header. */
    @Test
    public void eventsWithoutASportNameOpenTheListUnderABlankHeader() throws Exception {
        server.state().sport(101).name = null;
        EventsActivity events = events(LineType.FULL, 101, 102);
        // Russia. Premier League and its events keep their usual order after the nameless group.
        assertEquals(asList(null, "Arsenal - Chelsea", "Arsenal - Chelsea. Corners", "Liverpool - Everton",
                "Russia. Premier League", "CSKA - Lokomotiv", "Spartak - Zenit"), rows(events.getListView()));
    }

    @Test
    public void childEventsAreIndentedUnderTheirParentAndBlockedOnesGreyAndClosed() throws Exception {
        // Sport 901 adds Russia. Superleague, whose only event is blocked.
        EventsActivity events = events(LineType.FULL, 101, 901);
        ListView list = events.getListView();
        assertEquals(asList("England. Premier League", "Arsenal - Chelsea", "Arsenal - Chelsea. Corners", "Liverpool - Everton",
                "Russia. Superleague", "Dynamo - Zenit Kazan"), rows(list));

        Event child = (Event) list.getAdapter().getItem(2);
        // The child holds the very parent object that the adapter returns at item 1.
        assertSame(list.getAdapter().getItem(1), child.getParent());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.event_margin).getVisibility());
        // Only the child row shows the indent margin; an ordinary event's row hides it.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.event_margin).getVisibility());

        View blocked = row(list, 5);
        assertEquals(Color.GRAY, ((TextView) blocked.findViewById(R.id.event_text)).getCurrentTextColor());
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.blocked_icon).getVisibility());
        // The blocked event is grey, marked with an icon and not enabled, so it cannot be opened,
        // while item 3 stays enabled.
        assertFalse(list.getAdapter().isEnabled(5));
        assertTrue(list.getAdapter().isEnabled(3));
    }
}

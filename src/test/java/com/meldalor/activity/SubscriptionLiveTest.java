/*
 * Covers subscriptions to live events across the line, quotes and subscription list screens,
 * checking both the views and the rows SubscriptionDBAdapter holds. An event is subscribed by
 * ticking its checkbox on the line or with the subscribe button on its quotes screen, and removed
 * from the list screen. The line learns of removals only through the list's activity result. The
 * helpers build screens from intents, find an event's row by its id and lay rows out with
 * populateItems, since row lookups read laid-out children.
 */
package com.meldalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionLiveTest extends AppTestSupport {

    /** Football and hockey, each with one live event: 1101 and 2101. */
    public static EventsActivity openLiveEvents() throws Exception {
        // Opens the line for entities 101 and 201 in live mode, waits for the adapter, then lays
        // the rows out so row() can find children.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsActivity.class);
        intent.putExtra("entity-id", new int[] { 101, 201 });
        intent.putExtra("line-type", LineType.LIVE);
        EventsActivity events = Robolectric.buildActivity(EventsActivity.class, intent).setup().get();
        waitFor(() -> events.getListAdapter() != null);
        // Without populateItems the list has no child views, and row() would return null.
        shadowOf(events.getListView()).populateItems();
        return events;
    }

    /** The list position of the event with this id. */
    static int position(ListView list, int eventId) {
        // Walks adapter positions, skipping items that are not Event, and fails the test when the
        // id is absent.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Event && ((Event) item).getId() == eventId) {
                return i;
            }
        }
        throw new AssertionError("no row for event " + eventId);
    }

    /** The shown row of the event with this id. */
    public static View row(ListView list, int eventId) {
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition. A row outside the laid-out range gives null.
        return list.getChildAt(position(list, eventId) - list.getFirstVisiblePosition());
    }

    /** Taps the event's row on the line; the intent of the quotes screen it starts. */
    static Intent tapRow(EventsActivity events, int eventId) {
        ListView list = events.getListView();
        // The quotes screen is not built here; only the intent the tap started is returned, for
        // the caller to start.
        list.performItemClick(row(list, eventId), position(list, eventId), 0);
        return shadowOf(events).getNextStartedActivity();
    }

    static List<Integer> storedIds() throws Exception {
        // Opens its own adapter on each call and closes it after reading the subscriptions.
        SubscriptionDBAdapter db = new SubscriptionDBAdapter(RuntimeEnvironment.getApplication()).open();
        List<Integer> ids = new ArrayList<>();
        for (Event e : db.fetchSubscriptions()) {
            ids.add(e.getId());
        }
        db.close();
        return ids;
    }

    @Test
    public void tickedAndSubscribedEventsAreListedAndRemoved() throws Exception {
        EventsActivity events = openLiveEvents();
        // Ticking 1101 on the line subscribes it directly, while 2101 is subscribed from its
        // quotes screen. Both routes write to the same store, in that order.
        row(events.getListView(), 1101).findViewById(R.id.event_checkbox).performClick();
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, tapRow(events, 2101)).setup().get();
        quotes.findViewById(R.id.subscribe_btn).performClick();
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.subscribe_indicator).getVisibility());
        assertEquals(List.of(1101, 2101), storedIds());

        // The menu leads to the subscription list with its two stored events. Unticking the second
        // row removes 2101 and leaves 1101.
        shadowOf(quotes).clickMenuItem(R.id.menu_go_subscription);
        SubscriptionActivity list = openList(shadowOf(quotes).getNextStartedActivity());
        ListView listView = list.findViewById(android.R.id.list);
        assertEquals(2, listView.getChildCount());
        assertEquals("Manchester United - Tottenham",
                ((TextView) listView.getChildAt(0).findViewById(R.id.event_text)).getText().toString());
        CheckBox box = listView.getChildAt(1).findViewById(R.id.event_checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals(List.of(1101), storedIds());
    }

    static SubscriptionActivity openList(Intent intent) throws Exception {
        SubscriptionActivity list = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        // With nothing stored the list may never get an adapter, so the wait also ends when the
        // empty view shows. populateItems then lays out whatever rows exist.
        waitFor(() -> ((ListView) list.findViewById(android.R.id.list)).getAdapter() != null
                || list.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        shadowOf((ListView) list.findViewById(android.R.id.list)).populateItems();
        return list;
    }

    /** Whether the event's row on the line, laid out anew, shows the tick. */
    static boolean ticked(EventsActivity events, int eventId) {
        // Lays the rows out again first, so the checkbox reflects the current state rather than a
        // row built before a change.
        shadowOf(events.getListView()).populateItems();
        return ((CheckBox) row(events.getListView(), eventId).findViewById(R.id.event_checkbox)).isChecked();
    }

    @Test
    public void theLineShowsStoredSubscriptionsAndTakesBackTheListsChanges() throws Exception {
        EventsActivity first = openLiveEvents();
        row(first.getListView(), 1101).findViewById(R.id.event_checkbox).performClick();
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, tapRow(first, 2101)).setup().get();
        quotes.findViewById(R.id.subscribe_btn).performClick();
        // Both the tick and the subscribe button subscribed an event, yet only one toast is
        // counted.
        assertEquals("the first subscription's sticker shows once", 1, ShadowToast.shownToastCount());

        // A second line screen, opened after both subscriptions, reads them back and shows both
        // events ticked.
        EventsActivity events = openLiveEvents();
        assertTrue(ticked(events, 1101));
        assertTrue(ticked(events, 2101));

        shadowOf(events).clickMenuItem(R.id.menu_go_subscription);
        // The list is started for a result, so its changes reach the line only when that result is
        // delivered with receiveResult.
        ShadowActivity.IntentForResult toList = shadowOf(events).getNextStartedActivityForResult();
        SubscriptionActivity list = openList(toList.intent);
        list.findViewById(R.id.delete_all_button).performClick();
        // Delete all asks for confirmation; the positive button empties the store, and that is
        // awaited before pressing back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> storedIds().isEmpty());
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        // Handing the list's result code and intent back to the line is what clears the two ticks.
        shadowOf(events).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertFalse(ticked(events, 1101));
        assertFalse(ticked(events, 2101));
    }

    @Test
    public void aListClosedBeforeItsFetchRanDoesNotCrash() throws Exception {
        // The list is paused, stopped and destroyed inside whileTasksHeld, before its fetch can
        // run; uncaughtDuring must report no exceptions.
        assertEquals(List.of(), uncaughtDuring(() -> whileTasksHeld(
                () -> Robolectric.buildActivity(SubscriptionActivity.class).setup().pause().stop().destroy())));
    }

    @Test
    public void anEmptyListSaysSoAndARowOpensTheEventsLiveQuotes() throws Exception {
        // Opened with a null intent and nothing stored, the list shows the empty view and hides
        // the header panel.
        SubscriptionActivity empty = openList(null);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.header_panel).getVisibility());

        EventsActivity events = openLiveEvents();
        row(events.getListView(), 2101).findViewById(R.id.event_checkbox).performClick();
        SubscriptionActivity list = openList(null);
        ListView listView = list.findViewById(android.R.id.list);
        // The id argument 2101 is the event's id. The tap finishes the list and starts the quotes
        // screen in live mode.
        listView.performItemClick(listView.getChildAt(0), 0, 2101);
        assertTrue(list.isFinishing());
        Intent toQuotes = shadowOf(list).getNextStartedActivity();
        assertEquals(LineType.LIVE, toQuotes.getSerializableExtra("line-type"));
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class, toQuotes).setup().get();
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.subscribe_indicator).getVisibility());
        // The indicator shows the event is subscribed, so the button here unsubscribes it and
        // leaves the store empty.
        quotes.findViewById(R.id.subscribe_btn).performClick();
        assertEquals(List.of(), storedIds());
    }
}

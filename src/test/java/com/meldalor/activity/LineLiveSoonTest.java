/*
 * Robolectric tests of the live-soon list, each run on a restarted server. liveSoon() opens the
 * screen from the home tile and waits for its adapter field to be set, which marks the first load.
 * Rows are located by event number through positionOf, since an update may reorder the list. The
 * reminder is set by passing onContextItemSelected a fake menu item whose info names a row. One
 * test follows a single event from its scheduled alarm through the receiver and the notification
 * to the quotes screen the notification opens.
 */
package com.meldalor.activity;

import static com.meldalor.activity.LineScreens.click;
import static com.meldalor.activity.LineScreens.next;
import static com.meldalor.activity.LineScreens.row;
import static com.meldalor.activity.LineScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.model.LiveSoonEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** Soon in live: the list of the events about to start, and the reminder of one event's start. */
public class LineLiveSoonTest extends AppTestSupport {

    @Before
    public void freshLine() throws InterruptedException {
        restartServer();
    }

    private static LiveSoonActivity liveSoon() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        withText(home, R.string.home_live_soon).performClick();
        LiveSoonActivity liveSoon = next(home, LiveSoonActivity.class);
        waitFor(() -> liveSoon.adapter != null);
        return liveSoon;
    }

    private static String shown(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Where the list shows the event with this number; an update may reorder the list. */
    private static int positionOf(LiveSoonActivity liveSoon, String number) {
        for (int i = 0; i < liveSoon.adapter.getCount(); i++) {
            if (number.equals(liveSoon.adapter.getItem(i).getNumber())) {
                return i;
            }
        }
        throw new AssertionError("no event " + number);
    }

    /** The long press menu's item, chosen on the row at this position. */
    private static RoboMenuItem contextItem(final ListView list, final int position, int id) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                // The row position is passed both as the position and as the id of the menu info.
                return new AdapterView.AdapterContextMenuInfo(row(list, position), position, position);
            }
        };
    }

    @Test
    public void liveSoonTileListsTheComingEventsAndTheReminderOpensOne() throws Exception {
        LiveSoonActivity liveSoon = liveSoon();
        ListView list = liveSoon.getListView();
        // Seven events are about to start in the data file.
        assertEquals(7, list.getAdapter().getCount());
        int cska = positionOf(liveSoon, "105");
        assertEquals("CSKA - Lokomotiv", shown(list, cska, R.id.event_name));
        assertEquals("Russia. Premier League", shown(list, cska, R.id.sport_kind));

        click(list, cska);
        // The event number travels as an int extra; -1 here would mean it was missing.
        assertEquals(105, next(liveSoon, QuotesActivity.class).getIntent().getIntExtra(QuotesActivity.EVENT_NUMBER_KEY, -1));

        // The position is looked up again, because an update may have reordered the list in the
        // meantime.
        cska = positionOf(liveSoon, "105");
        LiveSoonEvent event = liveSoon.adapter.getItem(cska);
        assertTrue(liveSoon.onContextItemSelected(contextItem(list, cska, R.id.subscribe_event_start)));
        AlarmManager alarms = (AlarmManager) liveSoon.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> reminders = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Only alarms whose PendingIntent targets LiveSoonReceiver count, and any other alarm
            // on the manager is ignored. getComponent is null for an implicit intent, hence the
            // null check.
            if (intent.getComponent() != null && intent.getComponent().getClassName().endsWith("LiveSoonReceiver")) {
                reminders.add(alarm);
            }
        }
        assertEquals(1, reminders.size());
        // The reminder is set for exactly the event's start time, in milliseconds.
        assertEquals(event.getDateObj().getTime(), reminders.get(0).triggerAtTime);

        // Sending the PendingIntent delivers what the alarm would deliver; the notification is
        // then found under the event's id.
        reminders.get(0).operation.send();
        waitFor(() -> true);
        NotificationManager notifications = (NotificationManager) liveSoon.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification started = shadowOf(notifications).getNotification(event.getId());
        assertEquals(liveSoon.getString(R.string.event_started_title), shadowOf(started).getContentTitle().toString());
        assertEquals("CSKA - Lokomotiv", shadowOf(started).getContentText().toString());

        started.contentIntent.send();
        waitFor(() -> true);
        // The notification starts quotes from the application context, so the intent is read from
        // the application rather than from the activity.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuotesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(105, opened.getIntExtra(QuotesActivity.EVENT_NUMBER_KEY, -1));
    }

    @Test
    public void numberSortOrdersByNumberAndAnEventWithoutBetsDoesNotOpen() throws Exception {
        LiveSoonActivity liveSoon = liveSoon();
        ListView list = liveSoon.getListView();

        withText(liveSoon, R.string.live_soon_event_number_header).performClick();
        // After sorting by number, the seven rows read in ascending order.
        String[] numbers = {"101", "103", "105", "201", "301", "401", "901"};
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(numbers[i], shown(list, i, R.id.event_number));
        }

        click(list, positionOf(liveSoon, "901"));
        // Event 901 has no bets, so the click starts nothing.
        assertNull(shadowOf(liveSoon).getNextStartedActivity());
    }

    @Test
    public void emptyListShowsTheEventsThatComeUpLater() throws Exception {
        // Finishing all seven events leaves nothing about to start, so the empty view shows.
        for (int eventId : new int[] {1001, 1003, 1005, 2001, 3001, 4001, 9001}) {
            server.state().finishEvent(eventId, "0:0");
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        withText(home, R.string.home_live_soon).performClick();
        LiveSoonActivity liveSoon = next(home, LiveSoonActivity.class);
        waitFor(() -> liveSoon.findViewById(R.id.list_empty).getVisibility() == View.VISIBLE);

        // Moving event 1004 to start soon makes it the single entry: the empty view hides, and the
        // list shows Spartak - Zenit.
        server.state().setStartIn(1004, 30);
        waitFor(() -> liveSoon.adapter != null);
        assertEquals(View.GONE, liveSoon.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.VISIBLE, liveSoon.getListView().getVisibility());
        assertEquals("Spartak - Zenit", shown(liveSoon.getListView(), 0, R.id.event_name));
    }
}

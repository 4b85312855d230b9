/*
 * Robolectric tests of subscription notifications. A test ticks a live event's checkbox on the
 * live line and changes that event on the stub server. It then runs SubscriptionService once
 * through runService and checks two things: the notification posted under the event id, and the
 * events SubscriptionDBAdapter keeps. runService cancels the service's pending alarm, starts the
 * service directly, and treats a new alarm for the service as the sign that one pass has ended.
 * The shadow NotificationManager is taken again before each test, and the last test unsubscribes
 * from SubscriptionActivity's list.
 */
package com.meldalor.util.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.EventsActivity;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.activity.SubscriptionActivity;
import com.meldalor.activity.SubscriptionLiveTest;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

public class SubscriptionNotifyTest extends AppTestSupport {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void shadows() {
        app = RuntimeEnvironment.getApplication();
        // Tests look up posted notifications here by event id, and count them with size().
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification n) {
        // String.valueOf turns a missing text into "null" rather than throwing, so a wrong
        // notification fails as a plain mismatch.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static List<Event> stored() throws Exception {
        // A new adapter is opened and closed on each call, so every read sees what the service
        // last wrote.
        SubscriptionDBAdapter db = new SubscriptionDBAdapter(RuntimeEnvironment.getApplication()).open();
        List<Event> events = db.fetchSubscriptions();
        db.close();
        return events;
    }

    /** Ticks the live event on the live line. */
    static void subscribe(int eventId) throws Exception {
        EventsActivity events = SubscriptionLiveTest.openLiveEvents();
        // Clicking the row's checkbox takes the same path as a user, so the subscription is stored
        // by the app's own code.
        SubscriptionLiveTest.row(events.getListView(), eventId).findViewById(R.id.event_checkbox).performClick();
    }

    /** The alarm that starts the service again, or null. */
    private ShadowAlarmManager.ScheduledAlarm serviceAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms without a PendingIntent are skipped, as are intents without a component.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(SubscriptionService.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** One start of the service, as the alarm gives it; waits until the task has set the next one. */
    private void runService() throws Exception {
        // The old alarm has to go first; otherwise the waitFor below would succeed at once on the
        // leftover alarm, before the task ran.
        if (serviceAlarm() != null) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(serviceAlarm().operation);
        }
        Robolectric.buildService(SubscriptionService.class).create().startCommand(0, 1);
        // The service's task sets the next alarm only once it has finished, so the alarm
        // reappearing marks the end of one pass.
        waitFor(() -> serviceAlarm() != null);
    }

    @Test
    public void scoreChangeAndFinishArePosted() throws Exception {
        // The app starts SubscriptionService itself before anything is subscribed.
        assertEquals(SubscriptionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        subscribe(1101);

        server.state().setScore(1101, "2:0");
        runService();
        Notification scored = notifications.getNotification(1101);
        assertEquals("Manchester United - Tottenham", String.valueOf(scored.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(R.string.subscription_score_changed, "2:0"), text(scored));
        // The new score is stored, which is what keeps the same score from being posted a second
        // time.
        assertEquals("2:0", stored().get(0).getScore());
        // The notification's content intent opens the event's quotes, which show it as subscribed.
        QuotesActivity quotes = Robolectric.buildActivity(QuotesActivity.class,
                shadowOf(scored.contentIntent).getSavedIntent()).setup().get();
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.subscribe_indicator).getVisibility());

        server.state().finishEvent(1101, "2:1");
        runService();
        assertEquals(app.getString(R.string.subscription_event_finished), text(notifications.getNotification(1101)));
        // A finished event is dropped from the stored subscriptions.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void withoutSubscriptionsOrANewScoreNothingIsPostedAndANewScoreOnlyOnce() throws Exception {
        // The first pass has no subscriptions; the second has one whose score has not changed;
        // neither posts anything.
        runService();
        subscribe(2101);
        runService();
        assertEquals(0, notifications.size());

        server.state().setScore(2101, "3:2");
        runService();
        assertEquals(1, notifications.size());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runService();
        assertEquals(0, notifications.size());
    }

    @Test
    public void unsubscribingRemovesTheEventsNotification() throws Exception {
        subscribe(1101);
        server.state().setScore(1101, "1:1");
        runService();
        assertNotNull(notifications.getNotification(1101));

        SubscriptionActivity list = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // The list's adapter is set asynchronously, so the test waits for it before laying out
        // rows.
        waitFor(() -> listView.getAdapter() != null);
        // populateItems creates the child views, so getChildAt(0) is the single subscribed event.
        shadowOf(listView).populateItems();
        listView.getChildAt(0).findViewById(R.id.event_checkbox).performClick();
        assertNull(notifications.getNotification(1101));
        assertTrue(stored().isEmpty());
    }
}

/*
 * Polls the server for changes to subscribed events, posts notifications for them, then rearms
 * itself. onPreExecute opens the subscription database on the UI thread and wraps each stored
 * Event in a SubscriptionEvent. doInBackground posts that list as UTF-8 JSON and parses a
 * SubscriptionResponse. onPostExecute notifies once per item, closes the database and schedules
 * SubscriptionService to run again five seconds later through AlarmManager. The database adapter
 * and the event list are shared across these phases, so they must run in that order.
 */
package com.meldalor.util.subscription;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.meldalor.R;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.SportKind;
import com.meldalor.util.EventUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

/**
 * Task for notification about events with subscription. Notifies about score changes and finished events.
 */
public class SubscriptionTask extends AsyncTask<Void, Void, SubscriptionResponse> {

    private final Context context;

    private SubscriptionDBAdapter dbHelper;

    /**
     * Built in onPreExecute and read by doInBackground and getSubscriptionEvent; null when the
     * database returned no list.
     */
    private List<SubscriptionEvent> subscriptionEvents;

    public SubscriptionTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dbHelper = new SubscriptionDBAdapter(context);
        try {
            dbHelper.open();
        } catch (SQLException e) {
            // A failed open aborts the task here, before doInBackground runs, so no request is
            // sent and no next run is scheduled.
            throw new RuntimeException(e);
        }

        List<Event> events = dbHelper.fetchSubscriptions();
        subscriptionEvents = prepareEvents(events);
    }

    @Override
    protected SubscriptionResponse doInBackground(Void... voids) {
        final HttpPost request;
        SubscriptionResponse response = null;
        // With no subscriptions no request is made and the result stays null, so onPostExecute
        // only closes the database and schedules the next run.
        if (subscriptionEvents != null && subscriptionEvents.size() > 0) {
            String url = HttpUtil.getUrl(context, R.string.subscription_url);
            request = new HttpPost(url);

            String requestContent = JsonUtil.serialize(subscriptionEvents);
            try {
                request.setEntity(new StringEntity(requestContent, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                // Every Java runtime supports UTF-8, so this wrapper is not expected to run.
                throw new RuntimeException(e);
            }

            // The gzip boolean resource is passed through to HttpUtil.doRequest along with the
            // expected response type.
            response = HttpUtil.doRequest(request, SubscriptionResponse.class, context.getResources().getBoolean(R.bool.gzip));
        }
        return response;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the database is
        // closed here and no next run is scheduled.
        dbHelper.close();
    }

    @Override
    protected void onPostExecute(SubscriptionResponse result) {
        //Act only if response finished without error
        if (result != null && result.getError() == null && result.getServerError() == null) {
            List<SubscriptionResponse.ResponseItem> items = result.getItems();
            if (items != null && items.size() > 0) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // One timestamp is shared by all notifications built from this response.
                long when = System.currentTimeMillis();

                for (SubscriptionResponse.ResponseItem item : items) {
                    // Items whose result code is neither 1 nor 2 match no case and get no
                    // notification.
                    switch (item.getResult()) {
                        // score changed
                        case 1:
                            onScoreChanged(notificationManager, item, when);
                            break;

                        // event finished
                        case 2:
                            onEventFinished(notificationManager, item, when);
                            break;
                    }
                }
            }
        }
        // Runs whether or not the response was usable, so polling continues after server or
        // network errors.
        dbHelper.close();
        scheduleNextRun();
    }

    private int getIconBySportKind(int sportKind){
        return SportKind.getIconById(sportKind);
    }

    /**
     * Stores the new score in the database, then posts a notification with sound and vibration.
     * Its id is the event id, so a later change to the same event replaces the earlier
     * notification.
     */
    private void onScoreChanged(NotificationManager notificationManager, SubscriptionResponse.ResponseItem item, long when) {
        dbHelper.updateEventScore(item.getEventId(), item.getScore());

        // Expects the server to return only ids that were sent; for any other id this lookup
        // returns null.
        SubscriptionEvent event = getSubscriptionEvent(item.getEventId());
        String title = EventUtil.prepareTitle(event.getEvent());

        Notification notification = new Notification(getIconBySportKind(event.getEvent().getSportKind()), title, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        String contentFmt = context.getString(R.string.subscription_score_changed);
        // The new score fills the placeholder in the subscription_score_changed format string.
        String content = String.format(contentFmt, item.getScore());

        PendingIntent pendingIntent = preparePendingIntent(event.getEvent());

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.sound = notificationSound;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.setLatestEventInfo(context.getApplicationContext(), title, content, pendingIntent);

        notificationManager.notify(item.getEventId(), notification);
    }

    /**
     * Marks the cached Event itself as checked, then builds an intent to QuotesActivity carrying
     * the event and the LIVE line type. Using the event id as the request code together with
     * FLAG_UPDATE_CURRENT keeps one pending intent per event and refreshes its extras each time.
     */
    private PendingIntent preparePendingIntent(Event event) {
        Intent action = new Intent(context.getApplicationContext(), QuotesActivity.class);
        event.setChecked(true);
        action.putExtra("line-event", event);
        action.putExtra("line-type", LineType.LIVE);
        return PendingIntent.getActivity(context.getApplicationContext(), event.getId(), action, PendingIntent
                .FLAG_UPDATE_CURRENT);
    }

    /**
     * Deletes the subscription first, so later runs no longer send this event. Then posts a
     * notification under the event id with no sound or vibration set, replacing any earlier score
     * notification for that event.
     */
    private void onEventFinished(NotificationManager notificationManager, SubscriptionResponse.ResponseItem item, long when) {
        dbHelper.removeSubscriptionByEventId(item.getEventId());

        // The in-memory list was loaded before the removal, so the event is still found here.
        SubscriptionEvent event = getSubscriptionEvent(item.getEventId());

        PendingIntent pendingIntent = preparePendingIntent(event.getEvent());
        String title = EventUtil.prepareTitle(event.getEvent());
        String content = context.getString(R.string.subscription_event_finished);

        Notification notification = new Notification(getIconBySportKind(event.getEvent().getSportKind()), title, when);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(context.getApplicationContext(), title, content, pendingIntent);

        notificationManager.notify(item.getEventId(), notification);
    }

    /**
     * Request code 0 and no flags make every run target the same pending intent, so each call
     * replaces the pending alarm instead of adding another one.
     */
    private void scheduleNextRun() {
        Intent service = new Intent(context.getApplicationContext(), SubscriptionService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 0, service, 0);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The next poll fires 5000 ms from now; RTC_WAKEUP wakes the device if it is asleep.
        cal.add(Calendar.SECOND, 5);

        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
    }

    /**
     * Linear search that returns the first event with a matching id, or null. Called only from
     * onPostExecute, where the list is non-null whenever items exist, because a null list never
     * triggers a request.
     */
    public SubscriptionEvent getSubscriptionEvent(int eventId) {
        for (SubscriptionEvent event : subscriptionEvents) {
            if (event.getEventId() == eventId) {
                return event;
            }
        }

        return null;
    }

    /**
     * A null input stays null, and an empty one becomes an empty list; doInBackground skips
     * sending in both cases.
     */
    private List<SubscriptionEvent> prepareEvents(List<Event> events) {
        List<SubscriptionEvent> result = null;
        if (events != null) {
            result = new ArrayList<SubscriptionEvent>(events.size());
            for (Event event : events) {
                result.add(new SubscriptionEvent(event));
            }
        }
        return result;
    }
}

/*
 * Helpers that add or remove an event subscription. Subscribing stores the event through the
 * database adapter; only on the first subscription ever, it also flips the first-subscription flag
 * in shared preferences and shows a centred custom toast. Unsubscribing deletes the stored
 * subscription and cancels the notification posted under the event id.
 */
package com.meldalor.util.subscription;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.meldalor.R;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;

/**
 * Util to helping with subscription operation.
 */
public class SubscriptionUtil {

    public static final String FIRST_SUBSCRIPTION = "first-subscription";

    public static void subscribe(Context context, SubscriptionDBAdapter dbHelper, Event event) {
        //Saving of subscription in DB:
        dbHelper.createSubscription(event);

        //Checking, whether it's first subscription since app installation
        final SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_prefs_name), Context.MODE_PRIVATE
        );
        // A missing key defaults to true, so a fresh install counts as the first time; the flag is
        // written false before the toast, so the toast shows only once.
        final boolean isFirstTime = prefs.getBoolean(FIRST_SUBSCRIPTION, true);
        if (isFirstTime) {
            // commit writes synchronously on the calling thread before the toast is shown.
            prefs.edit().putBoolean(FIRST_SUBSCRIPTION, false).commit();
            //Showing toast about subscriptions:
            showSubscribeToast(context);
        }
    }

    public static void showSubscribeToast(Context context) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.sticker_subscription, null);

            //TOAST
            Toast toast = new Toast(context);
            toast.setView(v);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Throwable ex) {
            // Any failure while inflating or showing the toast is logged and swallowed, so the
            // subscription already saved is unaffected.
            Log.e(SubscriptionUtil.class.getName(), ex.toString(), ex);
        }
    }

    public static void unsubscribe(Context context, SubscriptionDBAdapter dbHelper, int eventId) {
        dbHelper.removeSubscriptionByEventId(eventId);

        //Removing of notification from panel:
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Matches the id SubscriptionTask uses when it posts notifications, which is the event id.
        notificationManager.cancel(eventId);
    }
}

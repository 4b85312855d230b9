/*
 * Turns an alarm broadcast carrying a LiveSoonEvent into a status-bar notification that opens
 * QuotesActivity for that event's number.
 */
package com.meldalor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meldalor.R;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.model.LiveSoonEvent;

public class LiveSoonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The key must match the one LiveSoonUtil.scheduleNotification stores the event under.
		LiveSoonEvent liveSoonEvent = (LiveSoonEvent) intent.getSerializableExtra("live-soon-event");
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent quotesIntent = new Intent(context.getApplicationContext(), QuotesActivity.class);
		// getNumber must hold a decimal integer, otherwise parseInt throws and no notification is
		// posted.
		quotesIntent.putExtra("event_number", Integer.parseInt(liveSoonEvent.getNumber()));
		long when = System.currentTimeMillis();
		// The event id serves as the request code here and as the notification id below. Each
		// event therefore gets its own entry, and a repeat for the same id replaces it.
		PendingIntent contentIntent = PendingIntent.getActivity(context.getApplicationContext(), liveSoonEvent.getId(), quotesIntent, 
				   PendingIntent.FLAG_UPDATE_CURRENT);
		
		String title = context.getString(R.string.event_started_title);
		
		
		Notification notification = new Notification(R.drawable.icon, title, when);
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		notification.setLatestEventInfo(context.getApplicationContext(), title, liveSoonEvent.getName(), contentIntent);
		
		manager.notify(liveSoonEvent.getId(), notification);
		
		
	}

}

/*
 * Schedules a wake-up alarm at the event's date that delivers the event to LiveSoonReceiver.
 */
package com.meldalor.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meldalor.model.LiveSoonEvent;

public class LiveSoonUtil {

	public static void scheduleNotification(Context context, LiveSoonEvent liveSoonEvent) {
		Intent intentReceiver = new Intent(context.getApplicationContext(), LiveSoonReceiver.class);
		
		intentReceiver.putExtra("live-soon-event", liveSoonEvent);
		
		// The request code is the event id with FLAG_UPDATE_CURRENT, so scheduling the same event
		// again replaces the pending alarm and its extras.
		PendingIntent pintent = PendingIntent.getBroadcast(context.getApplicationContext(), liveSoonEvent.getId(), intentReceiver, 
						   PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, liveSoonEvent.getDateObj().getTime(), pintent);

	}

	
}

package com.meldalor.util.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

public class AuthUpdater {
	
	/**
	 * delay is in hours. HOUR_IN_MILLIS is a long, so the product is one too, and 6 gives
	 * 21,600,000 ms with no int overflow.
	 */
	public static void schedule(Context context, int delay) {
		Intent action = new Intent(context.getApplicationContext(), AuthUpdateReceiver.class);
		// A fixed request code with FLAG_UPDATE_CURRENT makes each call replace the pending alarm
		// instead of adding another.
		PendingIntent pintent = PendingIntent.getBroadcast(context.getApplicationContext(), 
				-254, action, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+delay*DateUtils.HOUR_IN_MILLIS, pintent);
	}
}

package com.meldalor.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.meldalor.R;

import java.util.Calendar;

public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.i("WidgetProvider onUpdate", "Called");
		
		Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 
        		0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
		// The service loads off the main thread; its update() sets an alarm with an equal
		// PendingIntent (same service, request code 0), so a single refresh stays pending.
		context.startService(intent);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The interval resource is in seconds; for example, 60 puts the alarm one minute from now.
		cal.add(Calendar.SECOND, context.getResources().getInteger(R.integer.widget_stakes_update_interval_sec));
		
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
}

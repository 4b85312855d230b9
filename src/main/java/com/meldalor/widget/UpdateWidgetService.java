package com.meldalor.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.meldalor.widget.util.WidgetUtil;

/**
 * Updates the widgets whose ids come in EXTRA_APPWIDGET_IDS. IntentService runs the update, which
 * loads over the network, on its worker thread.
 */
public class UpdateWidgetService extends IntentService {

	public UpdateWidgetService() {
		super("UpdateWidgetService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		WidgetUtil.update(this, appWidgetIds, AppWidgetManager.getInstance(this));
	}
}

/*
 * Checks whether a newer app version exists and, if so, opens UpdaterActivity with the server's
 * message. It runs either from a broadcast or from a direct check() call, and the request runs on
 * a background thread. After every result, including a failed or null one, it sets an alarm one
 * day ahead for an "Updater" broadcast.
 */
package com.meldalor.util.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.UpdaterActivity;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.util.HttpUtil;

import org.apache.http.client.methods.HttpGet;

public class UpdaterReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context is passed because the task keeps it after onReceive returns. It
		// uses it to start an activity and reach the alarm service.
		check(context.getApplicationContext());
	}
	
	/**
	 * Callable directly with any context. Each call starts a new request and, when it finishes,
	 * resets the daily alarm.
	 */
	public static void check(Context context) {
		CheckUpdateTask task = new CheckUpdateTask(context);
		task.execute();
	}
	
	public static class CheckUpdateTask extends AsyncTask<Void, Void, UpdateResult> {

		private final Context context;
		
		public CheckUpdateTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected UpdateResult doInBackground(Void... params) {
			// The parameters are appended with '&', so the URL from getUrl must already contain a
			// query string. With version code 42, the URL ends in "&platform=Android&version=42".
			StringBuilder url = new StringBuilder(HttpUtil.getUrl(context, R.string.check_app_version_url));
			url.append("&platform=").append("Android");
			url.append("&version=").append(MeldalorApp.getVersionCode());
			HttpGet request = new HttpGet(url.toString());
			Class<UpdateResult> responseClass = UpdateResult.class;
			boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
			return HttpUtil.doRequest(request, responseClass, gzipped);
		}

		@Override
		protected void onPostExecute(UpdateResult result) {
			super.onPostExecute(result);
			// Only code UPDATE_AVAILABLE shows the dialog. NO_UPDATE, any other code, an error or
			// a null result shows nothing.
			if (result != null
					&& result.getError() == null
					&& result.getServerError() == null
					&& result.code == UpdateResult.UPDATE_AVAILABLE) {
				showUpdateDialog(result.message);
			}
			// Runs after failures too, so a failed check is retried a day later.
			scheduleNextCheck();
		}
		
		private void showUpdateDialog(String message) {
			Intent intent = new Intent(context, UpdaterActivity.class);
			// NEW_TASK is needed to start an activity from a non-Activity context, such as the
			// application context that onReceive passes.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("message", message);
			context.startActivity(intent);
		}
		
		private void scheduleNextCheck() {
			Intent startIntent = new Intent("Updater");
			// Request code 0 and the same action give an equal PendingIntent each time, so
			// alarm.set replaces the earlier daily alarm rather than adding one.
			PendingIntent startPIntent = PendingIntent.getBroadcast(context, 0, startIntent, 0);
			AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS, startPIntent);
		}
	}
	
	/**
	 * The response model for the version check. code is compared with the two constants, and
	 * message is passed to UpdaterActivity.
	 */
	public static class UpdateResult extends BaseServerResponse {
		
		public static final int UPDATE_AVAILABLE = 100;
		public static final int NO_UPDATE = 101;
		
		public int code;
		public String message;
	}
}

/*
 * Fetches the history log of one ticket for TicketsLogActivity. doInBackground POSTs the
 * serialized authorization to the log URL with ticketId in the query. On an error, onFinish shows
 * an alert with the server's message, and its OK button closes the whole screen. Otherwise the
 * complete response is passed to setLogItems.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldalor.R;
import com.meldalor.activity.TicketsLogActivity;
import com.meldalor.model.TicketsGetLogResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TicketsGetLogTask extends
		BaseTask<TicketsGetLogResponse> {

	private final TicketsLogActivity activity;
	private final String ticketId;

	public TicketsGetLogTask(TicketsLogActivity activity,
			String ticketId) {
		super(activity, true, false, false);
		this.activity = activity;
		this.ticketId = ticketId;
	}

	@Override
	protected void onFinish(TicketsGetLogResponse response) {
		if (response.getError() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.error_title);
			builder.setMessage(response.getError().getMessage());
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Closing the screen after the error stops the log view from staying
							// open with no data.
							activity.finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			// The whole response object is passed on, not just a list, so the activity decides
			// what to read from it.
			activity.setLogItems(response);
		}
	}

	@Override
	protected TicketsGetLogResponse doInBackground(
			Void... params) {
		String url = HttpUtil.getUrl(activity, R.string.tickets_get_log_url);
		StringBuilder sb = new StringBuilder(url);
		sb.append("&ticketId=").append(ticketId);
		Authorization auth = Authorization.getInstance();
		HttpPost request = new HttpPost(sb.toString());
		// The same authorization body is sent as in the other ticket tasks, encoded as UTF-8
		// below.
		String json = JsonUtil.serialize(auth.getAuth());
		try {
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch only turns the checked exception
			// into an unchecked one.
			throw new RuntimeException(e);
		}
		boolean acceptGzip = activity.getResources().getBoolean(R.bool.gzip);
		TicketsGetLogResponse response = HttpUtil.doRequest(request,
				TicketsGetLogResponse.class, acceptGzip);
		return response;
	}
}

/*
 * Sends a new-ticket request and closes the creating screen once the server accepts it. The
 * caller-built TicketCreateRequest is serialized to JSON unchanged and POSTed to the create URL.
 * No auth is added here, so any credentials must already be inside req. On error the screen stays
 * open behind an alert. On success the activity reports RESULT_OK to its caller and finishes.
 */
package com.meldalor.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldalor.R;
import com.meldalor.activity.TicketNewActivity;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.model.TicketCreateRequest;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TicketsNewTask extends BaseTask<BaseServerResponse> {

	private final TicketNewActivity activity;
	private final TicketCreateRequest req;

	public TicketsNewTask(TicketNewActivity context, TicketCreateRequest req) {
		super(context, true, false, false);
		activity = context;
		this.req = req;
	}

	@Override
	protected void onFinish(BaseServerResponse response) {
		if (response.getError() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.error_title);
			builder.setMessage(response.getError().getMessage());
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else {
			// Finishing only on success keeps the entered data on screen, so the user can retry
			// after an error.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	@Override
	protected BaseServerResponse doInBackground(Void... params) {
		final String url = HttpUtil.getUrl(activity, R.string.ticket_create_url);

		HttpPost request = new HttpPost(url);
		// req is serialized on the background thread, so the UI must not change it after the task
		// starts.
		String body = JsonUtil.serialize(req);
		try {
			request.setEntity(new StringEntity(body, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		BaseServerResponse response = HttpUtil.doRequest(request, BaseServerResponse.class, activity
				.getResources().getBoolean(R.bool.gzip));

		return response;
	}

}

/*
 * Fetches the available ticket types for TicketNewActivity. doInBackground POSTs the serialized
 * authorization as a UTF-8 JSON body to the types URL, with no query parameters added. On an
 * error, onFinish shows an alert with the server's message, and its OK button closes the
 * new-ticket screen. Otherwise the returned type list is handed to setTicketTypes.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldalor.R;
import com.meldalor.activity.TicketNewActivity;
import com.meldalor.model.TicketsGetTypesResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TicketsGetTypesTask extends
		BaseTask<TicketsGetTypesResponse> {

	private TicketNewActivity activity;

	public TicketsGetTypesTask(TicketNewActivity activity) {
		super(activity, true, false, false);
		this.activity = activity;
	}

	@Override
	protected void onFinish(
			TicketsGetTypesResponse response) {
		if (response.getError() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.error_title);
			builder.setMessage(response.getError().getMessage());
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The screen is closed after the error because a new ticket cannot be
							// filled in without its types.
							activity.finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			// The activity receives the server's list as it came, without sorting or filtering.
			activity.setTicketTypes(response.objects);
		}
	}

	@Override
	protected TicketsGetTypesResponse doInBackground(
			Void... params) {
		// Unlike the other ticket requests, this URL gets no extra query parameters. The request
		// is identified only by the authorization body.
		String url = HttpUtil.getUrl(activity, R.string.tickets_get_types_url);
		Authorization auth = Authorization.getInstance();
		HttpPost request = new HttpPost(url);
		String json = JsonUtil.serialize(auth.getAuth());
		try {
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this only rethrows the checked
			// exception as unchecked.
			throw new RuntimeException(e);
		}
		boolean acceptGzip = activity.getResources().getBoolean(R.bool.gzip);
		TicketsGetTypesResponse ticketsResponse = HttpUtil.doRequest(request,
				TicketsGetTypesResponse.class, acceptGzip);
		return ticketsResponse;
	}
}

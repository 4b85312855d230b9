/*
 * Creates a comment on a ticket and then reloads that ticket's log. doInBackground POSTs a JSON
 * body to the comment URL, with the ticket id appended as a query parameter. The body holds the
 * current auth and the comment text. onFinish shows an alert with the server's error message, or
 * on success starts a TicketsGetLogTask for the same ticket and activity.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldalor.R;
import com.meldalor.activity.TicketsLogActivity;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.model.TicketCommentRequest;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TicketsNewCommentTask extends BaseTask<BaseServerResponse> {

	private final TicketsLogActivity activity;
	private final String ticketId;
	private final String text;

	public TicketsNewCommentTask(TicketsLogActivity context, String ticketId, String text) {
		super(context, true, false, false);
		activity = context;
		this.ticketId = ticketId;
		this.text = text;
	}

	@Override
	protected void onFinish(BaseServerResponse response) {
		// onFinish expects a non-null response. When an error is present, the log is not reloaded.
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
			// load log after creating new comment
			TicketsGetLogTask task = new TicketsGetLogTask(activity, ticketId);
			task.execute();
		}
	}

	@Override
	protected BaseServerResponse doInBackground(Void... params) {
		final String url = HttpUtil.getUrl(activity, R.string.ticket_create_comment_url);
		// The id is appended with '&', so the configured URL must already carry a query string.
		// The id is not URL-encoded.
		StringBuilder sb = new StringBuilder(url).append("&ticketId=").append(ticketId);

		TicketCommentRequest req = new TicketCommentRequest();
		// Auth is read from the singleton when the request is built. If the user is logged out, it
		// may hold client code 0 and a null password.
		req.auth = Authorization.getInstance().getAuth();
		req.comment = text;

		HttpPost request = new HttpPost(sb.toString());
		String body = JsonUtil.serialize(req);
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run. If it does, it rethrows unchecked.
			request.setEntity(new StringEntity(body, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		BaseServerResponse response = HttpUtil.doRequest(request, BaseServerResponse.class, activity
				.getResources().getBoolean(R.bool.gzip));

		return response;
	}

}

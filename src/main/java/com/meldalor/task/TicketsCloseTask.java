/*
 * Asks the server to close one ticket. It POSTs the user's serialized authorization as a UTF-8
 * JSON body to the close URL, with ticketId added to the query. When the response carries no
 * error, an info dialog with the closed-ticket text and an empty title is shown. When it carries
 * an error, this class shows nothing.
 */
package com.meldalor.task;

import android.app.Activity;

import com.meldalor.R;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TicketsCloseTask extends BaseTask<BaseServerResponse> {

	private final Activity activity;
	private final String ticketId;

	public TicketsCloseTask(Activity activity, String ticketId) {
		super(activity, false, true, false);
		this.activity = activity;
		this.ticketId = ticketId;
	}

	@Override
	protected void onFinish(BaseServerResponse baseServerResponse) {
		if (baseServerResponse.getError() == null) {
			ErrorDialogUtil.showInfo(
					activity,
					"",
					activity.getString(R.string.ticket_closed_text),
					true);
		}
	}

	@Override
	protected BaseServerResponse doInBackground(Void... args) {
		String url = HttpUtil.getUrl(activity, R.string.ticket_close_url);
		StringBuilder sb = new StringBuilder(url);
		sb.append("&ticketId=").append(ticketId);
		Authorization auth = Authorization.getInstance();
		HttpPost request = new HttpPost(sb.toString());
		// The user is identified only by this JSON body, taken from the Authorization singleton.
		// The ticket is named in the query string.
		String json = JsonUtil.serialize(auth.getAuth());
		try {
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this checked exception is only rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
		boolean acceptGzip = activity.getResources().getBoolean(R.bool.gzip);
		BaseServerResponse response = HttpUtil.doRequest(request,
				BaseServerResponse.class, acceptGzip);
		return response;
	}
}

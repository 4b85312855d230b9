/*
 * Loads the user's tickets for TicketsActivity. The all flag chooses between the full list and a
 * partial one. doInBackground POSTs the serialized authorization to the tickets URL with all=true
 * or all=false. On an error, onFinish shows an alert whose OK button closes the screen. Otherwise
 * it sorts the tickets, adds or removes the list footer to match the flag, and passes the tickets
 * to the activity.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.meldalor.R;
import com.meldalor.activity.TicketsActivity;
import com.meldalor.model.TicketsGetResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TicketsGetTask extends BaseTask<TicketsGetResponse> {

	private final TicketsActivity activity;
	/**
	 * Sent to the server and also decides whether the footer is shown: it is shown for a partial
	 * list and hidden for the full one.
	 */
	private final boolean all;

	public TicketsGetTask(TicketsActivity activity, boolean all) {
		super(activity, true, false, false);
		this.activity = activity;
		this.all = all;
	}

	@Override
	protected void onFinish(TicketsGetResponse response) {
		if (response.getError() != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.error_title);
			builder.setMessage(response.getError().getMessage());
			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.finish();
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else {
			// Sorted in place by the tickets' own natural order before display, so the element
			// type must be Comparable.
			Collections.sort(response.objects);
			// The count check stops the footer from being added twice when the partial list is
			// reloaded. It counts every footer, not only this one.
			if (!all && activity.getListView().getFooterViewsCount() == 0) {
				activity.getListView().addFooterView(activity.getFooterView());
			}
			// Removed once the full list is loaded, since there is then nothing more to show.
			if (all && activity.getListView().getFooterViewsCount() > 0) {
				activity.getListView().removeFooterView(activity.getFooterView());
			}
			activity.setTickets(response.objects);
		}
	}

	@Override
	protected TicketsGetResponse doInBackground(
			Void... params) {
		String url = HttpUtil.getUrl(activity, R.string.tickets_get_url);
		// The boolean is appended as the text true or false.
		url = new StringBuilder(url).append("&all=").append(all).toString(); 
		Authorization auth = Authorization.getInstance();
		HttpPost request = new HttpPost(url);
		String json = JsonUtil.serialize(auth.getAuth());
		try {
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		boolean acceptGzip = activity.getResources().getBoolean(R.bool.gzip);
		TicketsGetResponse response = HttpUtil.doRequest(request,
				TicketsGetResponse.class, acceptGzip);
		return response;
	}
}

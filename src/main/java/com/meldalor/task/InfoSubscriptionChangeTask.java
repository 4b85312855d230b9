/*
 * Posts a change to the user's info subscription, sending the request body together with the
 * stored login. On success it starts an InfoSubscriptionTask, so the activity shows the data again
 * from the server. On error it shows the server message in a plain dialog and leaves the screen as
 * it is.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;

import com.meldalor.R;
import com.meldalor.activity.InfoSubscriptionActivity;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.model.InfoSubscriptionChangeRequest;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class InfoSubscriptionChangeTask extends BaseTask<BaseServerResponse> {

	private final InfoSubscriptionActivity context;
	private final InfoSubscriptionChangeRequest.InfoSubscriptionChangeRequestBody requestBody;

	public InfoSubscriptionChangeTask(InfoSubscriptionActivity activity,
			InfoSubscriptionChangeRequest.InfoSubscriptionChangeRequestBody requestBody) {
		super(activity, false, false, false);
		this.context = activity;
		this.requestBody = requestBody;
	}

	protected void onFinish(BaseServerResponse result) {

		// Portrait orientation is requested on both outcomes, before any dialog is shown.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (result.getError() != null) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.error_title);
			builder.setMessage(result.getError().getMessage());
			// A null listener means OK only closes the dialog; the activity stays open.
			builder.setPositiveButton(android.R.string.ok, null);
			builder.create().show();
			
		} else {
			
			// Reload Info Subscription
			InfoSubscriptionTask task = new InfoSubscriptionTask(context);
			// The activity's fields are refreshed only through this second request, not from this
			// response.
			task.execute();
		}
	}

	protected BaseServerResponse doInBackground(Void... params) {

		String url = HttpUtil.getUrl(context, R.string.info_subscription_change_url);

		Authorization auth = Authorization.getInstance();
		HttpPost post = new HttpPost(url);
		// The request pairs the caller's body with the auth from the Authorization singleton, read
		// on the background thread.
		InfoSubscriptionChangeRequest request = new InfoSubscriptionChangeRequest();
		request.request = requestBody;
		request.auth = auth.getAuth();
		String json = JsonUtil.serialize(request);
		try {
			post.setEntity(new StringEntity(json, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return HttpUtil.doRequest(post, BaseServerResponse.class, context.getResources()
				.getBoolean(R.bool.gzip));
	}
}

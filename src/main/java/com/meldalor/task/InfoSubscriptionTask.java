/*
 * Fetches the user's info subscription by posting the stored login as JSON. On success it fills
 * the activity with the enabled state, phones and topics. On error it shows a dialog that cannot
 * be cancelled, and pressing OK closes the activity. InfoSubscriptionChangeTask runs this task
 * again after each successful change.
 */
package com.meldalor.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;

import com.meldalor.R;
import com.meldalor.activity.InfoSubscriptionActivity;
import com.meldalor.model.InfoSubscriptionResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class InfoSubscriptionTask extends BaseTask<InfoSubscriptionResponse> {

	private final InfoSubscriptionActivity context;

	public InfoSubscriptionTask(InfoSubscriptionActivity activity) {
		super(activity, true, false, false);
		this.context = activity;
	}

	protected void onFinish(InfoSubscriptionResponse result) {

		// Portrait orientation is requested whatever the outcome.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (result.getError() != null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.error_title);
			builder.setMessage(result.getError().getMessage());
			// The dialog cannot be cancelled, so it can only be closed with OK, which also
			// finishes the activity.
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					context.finish();
				}
			});
			builder.create().show();

		} else {

			// The boolean picks one of two localized strings; phones and topics are passed as the
			// response holds them.
			context.setEnabledText(result.enabled ? context.getString(R.string.info_subscription_enabled)
					: context.getString(R.string.info_subscription_disabled));
			context.setPhones(result.phones);
			context.setTopics(result.topics);
		}
	}

	protected InfoSubscriptionResponse doInBackground(Void... params) {

		String url = HttpUtil.getUrl(context, R.string.info_subscription_url);
		Authorization auth = Authorization.getInstance();
		HttpPost post = new HttpPost(url);
		// The POST body is only the serialized auth, with no other parameters.
		String json = JsonUtil.serialize(auth.getAuth());
		try {
			post.setEntity(new StringEntity(json, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return HttpUtil.doRequest(post, InfoSubscriptionResponse.class, context.getResources().getBoolean(
				R.bool.gzip));
	}
}

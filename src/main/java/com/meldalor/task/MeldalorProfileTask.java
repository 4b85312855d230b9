/*
 * Requests the user's profile by posting the stored login as JSON. On success it opens
 * AccountActivity with the whole response as an extra. An auth failure clears the login and opens
 * a new account dialog showing the failure, while other errors show the server's message.
 */
package com.meldalor.task;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.meldalor.R;
import com.meldalor.activity.AccountActivity;
import com.meldalor.activity.HomeActivity;
import com.meldalor.model.Error;
import com.meldalor.model.MeldalorProfileResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class MeldalorProfileTask extends BaseTask<MeldalorProfileResponse> {

	private Activity context;

	public MeldalorProfileTask(Activity context) {
		super(context, false, false, false);
		this.context = context;
	}

	@Override
	protected MeldalorProfileResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.profile_url);
		HttpPost post = new HttpPost(url);
		// The body is only the serialized auth from the Authorization singleton.
		String json = JsonUtil.serialize(Authorization.getInstance().getAuth());
		try {
			post.setEntity(new StringEntity(json, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return HttpUtil.doRequest(post, MeldalorProfileResponse.class, context.getResources().getBoolean(
				R.bool.gzip));
	}

	@Override
	protected void onFinish(MeldalorProfileResponse result) {
		if (result.getError() != null) {
			// Error id 1 clears the login and reopens the account dialog; any other error is shown.
			if (result.getError().getId() == Error.AUTH_FAILED) {
				Authorization.getInstance().clearAuth();
				try {
					// A new dialog is built each time, so no dialog state is kept between runs.
					HomeActivity.AccountDialog authDialog = new HomeActivity.AccountDialog(context);
					if (!context.isFinishing()) {
						authDialog.show();
						authDialog.updateError(context.getString(R.string.auth_failed));
					}
				} catch (Throwable e) {
					// Errors from building or showing the dialog are logged, so they cannot crash
					// onFinish.
					Log.e(toString(), e.toString(), e);
				}
			} else {
				ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
						result.getError().getMessage(), false);
			}
		} else {
			Intent intent = new Intent(context, AccountActivity.class);
			// Passing the response object as an extra requires it to be Serializable or
			// Parcelable; AccountActivity reads it under "profile-response".
			intent.putExtra("profile-response", result);
			context.startActivity(intent);
		}
	}
}

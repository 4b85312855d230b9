/*
 * Sends a password change for a client and reports the outcome. doInBackground posts the client
 * code, email and both passwords as a URL-encoded form to the change-password URL. On success
 * onFinish closes the dialog, clears the stored authorization and shows an info message that
 * includes the email; otherwise it shows an error, with a message from resources for an unknown
 * user.
 */
package com.meldalor.task;

import android.util.Log;

import com.meldalor.R;
import com.meldalor.activity.AccountActivity;
import com.meldalor.dialog.ChangePasswordDialog;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class ChangePasswordTask extends BaseTask<BaseServerResponse> {

	/**
	 * Server error id that onFinish maps to the no-such-user message from resources.
	 */
	public static final int NO_SUCH_USER_ERROR_ID = 2;

	private final long clientCode;
	private final String email;
	private final String oldPass;
	private final String newPass;
	private final AccountActivity context;
	private final ChangePasswordDialog dialog;

	public ChangePasswordTask(final AccountActivity context, final long clientCode, final String email,
							  final String oldPass, final String newPass, final ChangePasswordDialog dialog) {
		// Nothing finishes the activity and there is no error pre-check, so onFinish receives
		// responses that carry an error.
		super(context, false, false, false);
		this.context = context;
		this.clientCode = clientCode;
		this.email = email;
		this.oldPass = oldPass;
		this.newPass = newPass;
		this.dialog = dialog;
	}

	@Override
	protected void onFinish(BaseServerResponse response) {
		if (response.getError() == null) {
			try {
				// The dialog is dismissed only while the activity is alive; any failure is logged.
				if (!context.isFinishing()) {
					dialog.dismiss();
				}
			} catch (Throwable throwable) {
				Log.e(toString(), throwable.toString(), throwable);
			}
			// Clearing after success drops the stored credentials that still hold the old
			// password.
			Authorization.getInstance().clearAuth();
			ErrorDialogUtil.showInfo(context, context.getString(R.string.info_window_title),
					String.format(context.getString(R.string.reset_password_sent_mail_text), email), true, false);
		} else {
			if (response.getError().getId() == NO_SUCH_USER_ERROR_ID) {
				showNoSuchUserError();
			} else {
				ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
						response.getError().getMessage(), false);
			}
		}
	}

	private void showNoSuchUserError() {
		ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
				context.getString(R.string.reset_password_no_such_user_text), false);
	}

	@Override
	protected BaseServerResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.change_pass_url);
		HttpPost request = new HttpPost(url);
		// The passwords go in a form-encoded body, so they appear in no URL or log of one.
		StringBuilder body = new StringBuilder();
		// clientCode is numeric and needs no encoding; the text values are encoded, so a space
		// becomes '+'.
		body.append("clientCode=").append(clientCode);
		try {
			body.append("&email=").append(URLEncoder.encode(email, "UTF-8"));
			body.append("&oldPassword=").append(URLEncoder.encode(oldPass, "UTF-8"));
			body.append("&newPassword=").append(URLEncoder.encode(newPass, "UTF-8"));
			StringEntity entity = new StringEntity(body.toString(), "UTF-8");
			// Marks the body as form fields, unlike the JSON bodies the other tasks send.
			entity.setContentType("application/x-www-form-urlencoded");
			request.setEntity(entity);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		return HttpUtil.doRequest(request, BaseServerResponse.class, gzipped);
	}

}

/*
 * Asks the server to reset a password, sending the client code, email and phone as query
 * parameters, and reports the result. On success it dismisses the reset dialog and shows an info
 * message naming the email. Error id 2 gets a local "no such user" text in place of the server's
 * message, and other errors show the server's message.
 */
package com.meldalor.task;

import android.app.Activity;
import android.util.Log;

import com.meldalor.R;
import com.meldalor.dialog.ResetPasswordDialog;
import com.meldalor.model.BaseServerResponse;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

public class ResetPasswordTask extends BaseTask<BaseServerResponse> {

	/**
	 * The server's error id for an unknown account, mapped to a local string.
	 */
	public final static int NO_SUCH_USER_ERROR_ID = 2;

	private final Activity context;
	private final long clientCode;
	private final String email;
	private final String phone;
	private final ResetPasswordDialog dialog;

	public ResetPasswordTask(Activity context, long code, String email, String phone, ResetPasswordDialog dialog) {
		super(context, false, false, false);
		this.context = context;
		this.clientCode = code;
		this.email = email;
		this.phone = phone;
		this.dialog = dialog;
	}

	@Override
	protected void onFinish(BaseServerResponse response) {
		if (response.getError() == null) {
			try {
				// Dismissal is skipped while the activity is finishing, and anything thrown is
				// logged so the info dialog below still appears.
				if (!context.isFinishing()) {
					dialog.dismiss();
				}
			} catch (Throwable t) {
				Log.e(toString(), t.toString(), t);
			}
			ErrorDialogUtil.showInfo(context, context.getString(R.string.info_window_title),
					String.format(context.getString(R.string.reset_password_sent_mail_text), email), false);
		} else if (response.getError().getId() == NO_SUCH_USER_ERROR_ID) {
			showNoSuchUserError();
		} else {
			ErrorDialogUtil.showError(context, context.getString(R.string.error_title), response.getError().getMessage(), false);
		}
	}

	private void showNoSuchUserError() {
		ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
				context.getString(R.string.reset_password_no_such_user_text), false);
	}

	@Override
	protected BaseServerResponse doInBackground(Void... param) {
		String urlPrefix = HttpUtil.getUrl(context, R.string.reset_pass_url);

		StringBuilder url = new StringBuilder(urlPrefix);
		// The long code is appended as plain decimal digits without encoding.
		url.append("&clientCode=").append(clientCode);

		try {
			url.append("&email=").append(URLEncoder.encode(email, "UTF-8"));
			url.append("&phone=").append(URLEncoder.encode(phone, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		HttpGet request = new HttpGet(url.toString());
		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);

		BaseServerResponse response = HttpUtil.doRequest(request, BaseServerResponse.class, gzipped);
		return response;
	}
}

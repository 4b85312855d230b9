/*
 * Registers a new account by POSTing the request body as JSON, then reports the outcome in a
 * dialog. onFinish treats a missing error or error id 0 as success and shows the returned login
 * and password; any other id shows the server's message.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.RegistrationActivity;
import com.meldalor.model.RegistrationRequestBody;
import com.meldalor.model.RegistrationResponse;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class RegistrationTask extends BaseTask<RegistrationResponse> {

	private final RegistrationActivity context;
	private final RegistrationRequestBody body;

	public RegistrationTask(RegistrationActivity context, RegistrationRequestBody body) {
		super(context, false, false, false);

		this.context = context;
		this.body = body;
	}

	@Override
	protected void onFinish(RegistrationResponse registrationResponse) {
		com.meldalor.model.Error error = registrationResponse.getError();
		// Id 0 counts as success just like a missing error.
		if (error == null || error.getId() == 0) {
			// The login and password fill the resource's two placeholders in that order.
			String message = String
					.format(context.getString(R.string.registration_succesfull_message), registrationResponse.getLogin(), registrationResponse
							.getPassword());
			ErrorDialogUtil.showInfo(context, context.getString(R.string.registration_succesfull), message, true);
		} else {
			ErrorDialogUtil.showError(context, context.getString(R.string.registration_error), error.getMessage(), false);
		}
	}

	@Override
	protected RegistrationResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.registration_url);

		try {
			HttpPost request = new HttpPost(url);
			String json = JsonUtil.serialize(body);
			// The body is encoded as UTF-8; the checked UnsupportedEncodingException from
			// StringEntity is rethrown unchecked, and Java platforms always support UTF-8.
			request.setEntity(new StringEntity(json, "UTF-8"));

			boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
			RegistrationResponse response = HttpUtil.doRequest(request, RegistrationResponse.class, gzipped);
			return response;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

}

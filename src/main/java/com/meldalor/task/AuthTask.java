/*
 * Logs a client in: doInBackground posts the client code and password as UTF-8 JSON to the auth
 * URL and parses an AuthResponse. On success onFinish copies the returned data into the
 * Authorization singleton, stores it if asked, records any restrictions and posts a notification
 * leading to HomeActivity, schedules the auth updater and then calls the dialog's onLogin. Failed
 * auth is shown inside the dialog; other errors open an error dialog. Since the base task does no
 * error pre-check here, onFinish receives every non-null response that has no server error.
 */
package com.meldalor.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meldalor.R;
import com.meldalor.activity.HomeActivity;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.model.AuthResponse;
import com.meldalor.model.Error;
import com.meldalor.model.MinBet;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;
import com.meldalor.util.update.AuthUpdater;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class AuthTask extends BaseTask<AuthResponse> {

	/**
	 * Used as both the notification id and the PendingIntent request code, so a new restrictions
	 * notification replaces the earlier one.
	 */
	public static final int RESTRICTIONS_NOTIFICATION_ID = -789;

	private final Activity context;
	private final long clientCode;
	private final String password;
	private final boolean store;
	private final AuthorizationDialog dialog;

	public AuthTask(final Activity context, final AuthorizationDialog dialog, final long clientCode,
					final String password, final boolean store) {
		// Failures do not finish the activity, response errors reach onFinish, and a progress
		// dialog is shown because this is not a content update.
		super(context, false, false, false);
		this.context = context;
		this.dialog = dialog;
		this.clientCode = clientCode;
		this.password = password;
		this.store = store;
	}

	@Override
	protected void onFinish(AuthResponse response) {
		// Success needs no error and a min bet; a response without a min bet falls through to the
		// branches below.
		if (response != null && response.getError() == null && response.getMinBet() != null) {
			saveCredentials(response.getMinBet(), response.getFirstName(), response.getLastName(),
					response.getFracSize());

			if (response.getRestrictions() != null && response.getRestrictions().size() > 0) {
				saveRestrictions(response.getRestrictions());
				notifyAboutRestrictions();
			}

			// Runs on each successful login, with whatever update value the server sent.
			AuthUpdater.schedule(context, response.getUpdate());

			// Called last, after the credentials are in the singleton, so whatever it triggers
			// sees the new auth state.
			dialog.onLogin();
		} else if (response.getError() == null) {
			ErrorDialogUtil.showServerProblem(context, Error.NO_RESPONSE_FROM_SERVER, false);
		} else if (response.getError().getId() == Error.AUTH_FAILED) {
			dialog.updateError(context.getString(R.string.auth_failed));
		} else {
			ErrorDialogUtil.showError(context, context.getString(R.string.error_title), 
					response.getError().getMessage(), false);
		}
	}

	private void saveRestrictions(List<AuthResponse.Restriction> restrictions) {
		Authorization authorization = Authorization.getInstance();
		authorization.setRestrictions(restrictions);
	}

	/**
	 * The in-memory singleton is filled on each successful login; store() runs only when the store
	 * flag is true.
	 */
	private void saveCredentials(MinBet minBet, String firstName, String lastName, int fracSize) {
		Authorization auth = Authorization.getInstance();
		auth.setClientCode(clientCode);
		auth.setPassword(password);
		auth.setMinBet(minBet);
		auth.setFirstName(firstName);
		auth.setLastName(lastName);
		auth.setFracSize(fracSize);

		if (store) {
			auth.store();
		}
	}

	@Override
	protected AuthResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.auth_url);
		HttpPost request = new HttpPost(url);
		// The request body is the JSON form of the client code and password, not the stored auth.
		Authorization.AuthRequest authRequest = new Authorization.AuthRequest(clientCode, password);
		String json = JsonUtil.serialize(authRequest);

		try {
			// UTF-8 is a charset every Java platform must support, so the checked exception is
			// rethrown unchecked.
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		// A boolean resource chooses the gzip setting passed on to the request helper.
		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		return HttpUtil.doRequest(request, AuthResponse.class, gzipped);
	}

	private void notifyAboutRestrictions() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent action = new Intent(context.getApplicationContext(), HomeActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity forward instead of stacking a
		// new one; it receives the show-restrictions extra.
		action.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		action.putExtra("show-restrictions", true);
		PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(),
				RESTRICTIONS_NOTIFICATION_ID, action, 0);

		String title = context.getString(R.string.restrictions_notification);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon, title, when);
		// AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.setLatestEventInfo(context.getApplicationContext(), title, null, pendingIntent);

		manager.notify(RESTRICTIONS_NOTIFICATION_ID, notification);
	}

}

/*
 * On each broadcast this receiver refreshes a logged-in user's session; the alarm set by
 * AuthUpdater is what sends that broadcast. It posts the stored client code and password as JSON
 * to the auth URL on a background thread. A successful answer's min bet and names are written back
 * into the Authorization singleton. Every non-null answer then sets the next alarm, using the
 * delay in hours that the server returned.
 */
package com.meldalor.util.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.meldalor.R;
import com.meldalor.model.AuthResponse;
import com.meldalor.model.MinBet;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class AuthUpdateReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Authorization authorization = Authorization.getInstance();
		// When no one is logged in, no task runs, so no new alarm is set from here.
		if (authorization.isAuthorized()) {
			// The credentials are read once, now. saveCredentials later stores these same values,
			// not whatever the singleton holds by then.
			AuthUpdateTask task = new AuthUpdateTask(context, 
					authorization.getClientCode(),
					authorization.getPassword());
			task.execute();
		}
	}

	/**
	 * doInBackground runs the HTTP call off the main thread. onPostExecute then runs on the main
	 * thread, where the singleton is updated and the alarm is set.
	 */
	private class AuthUpdateTask extends AsyncTask<Void, Void, AuthResponse> {

		private final Context context;
		private final long clientCode;
		private final String password;
		
		public AuthUpdateTask(Context context, long clientCode, String password) {
			this.context = context;
			this.clientCode = clientCode;
			this.password = password;
		}
		
		@Override
		protected AuthResponse doInBackground(Void... params) {
			String url = HttpUtil.getUrl(context, R.string.auth_url);
			HttpPost request = new HttpPost(url);
			Authorization.AuthRequest authRequest = new Authorization.AuthRequest(clientCode, password);
			String json = JsonUtil.serialize(authRequest);
			try {
				request.setEntity(new StringEntity(json,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// Java requires UTF-8 support, so this wrap into an unchecked exception is not
				// expected to run.
				throw new RuntimeException(e);
			}
			Class<AuthResponse> responseClass = AuthResponse.class;
			// The resource flag tells doRequest whether to treat the response as gzip-compressed.
			boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
			return HttpUtil.doRequest(request, responseClass, gzipped);
		}
		
		@Override
		protected void onPostExecute(AuthResponse response) {
			super.onPostExecute(response);
			if (noError(response)) {
				saveCredentials(response.getMinBet(), response.getFirstName(), response.getLastName());
			}
			// Reschedules whether or not the save happened, using the delay the server returned.
			// Without an answer there is no delay; the next login schedules again.
			if (response != null) {
				AuthUpdater.schedule(context, response.getUpdate());
			}
		}
		
		/**
		 * A response counts as success only if it is non-null, carries neither error field and
		 * includes a min bet. A reply with no errors but no min bet is therefore not saved.
		 */
		private boolean noError(AuthResponse response) {
			return response != null 
					&& response.getServerError() == null
					&& response.getError() == null
					&& response.getMinBet() != null;
		}
		
		/**
		 * The sent credentials and the server's min bet and names overwrite the singleton's
		 * fields. store() is called only after all five setters.
		 */
		private void saveCredentials(MinBet minBet, String firstName, String lastName) {
			Authorization auth = Authorization.getInstance();
			auth.setClientCode(clientCode);
			auth.setPassword(password);
			auth.setMinBet(minBet);
			auth.setFirstName(firstName);
			auth.setLastName(lastName);
			auth.store();
		}
		
	}
	
}

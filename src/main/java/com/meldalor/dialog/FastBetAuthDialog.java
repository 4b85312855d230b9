/*
 * After login, places the stored bet request at the fixed sum, using the client code and password
 * read from Authorization, then closes itself.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.util.Log;

import com.meldalor.model.BetsRequestBody;
import com.meldalor.task.PlaceBetTask;
import com.meldalor.util.Authorization;

public class FastBetAuthDialog extends AuthorizationDialog {
	
	private final BetsRequestBody requestBody;
	private final double sum;
	
	public FastBetAuthDialog(Activity context, BetsRequestBody requestBody, double sum) {
		super(context);
		this.requestBody = requestBody;
		this.sum = sum;
	}

	@Override
	public void onLogin() {
		Authorization authorization = Authorization.getInstance();
		
		PlaceBetTask task = new PlaceBetTask(
				context, requestBody, authorization.getClientCode(), authorization.getPassword(), sum, true);
		task.execute();
		
		try {
			// Dismissing is skipped while the activity is finishing, and any failure is only
			// logged.
			if (!context.isFinishing()) {
				dismiss();
			}
		} catch (Throwable t) {
			Log.e(getClass().toString(), t.toString(), t);
		}
	}

}

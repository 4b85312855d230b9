/*
 * After a successful login through AuthorizationDialog, opens the stake entry dialog for the
 * pending bet request. onLogin builds a SimpleBetSumDialog that checks the minimum single bet from
 * Authorization and passes on any outdated listener. It then swaps this dialog for the new one
 * only while the activity is not finishing; any exception is just logged.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.util.Log;

import com.meldalor.model.BetsRequestBody;
import com.meldalor.util.Authorization;
import com.meldalor.util.OnEventsOutdatedListener;

public class PlaceBetAuthDialog extends AuthorizationDialog {
	
	private final BetsRequestBody requestBody;
	private OnEventsOutdatedListener outdatedListener;

	public PlaceBetAuthDialog(Activity context, BetsRequestBody requestBody) {
		super(context);
		this.requestBody = requestBody;
	}

	public void setOutdatedListener(OnEventsOutdatedListener outdatedListener) {
		this.outdatedListener = outdatedListener;
	}

	@Override
	public void onLogin() {
		try {
			Authorization auth = Authorization.getInstance();
			SumDialog sumDialog = new SimpleBetSumDialog(context, requestBody, 
					true, auth.getMinBet().getMinSingle());
			if (outdatedListener != null) {
				sumDialog.setOutdatedListener(outdatedListener);
			}
			// Showing a dialog on a finishing activity fails, so in that case this dialog is left
			// as is and nothing new is shown.
			if (!context.isFinishing()) {
				dismiss();
				sumDialog.show();
			}
		} catch (Throwable e) {
			Log.e(toString(), e.getMessage() == null ? "" : e.getMessage());
		}
	}
}

/*
 * Posts the bet slip, with the stored login, to the same check-bet endpoint that CheckBetTask
 * uses. It passes a successful reply to the SumDialog and shows any error in a bet-error dialog.
 * When the error lists changed events, a message built from those changes replaces the server's
 * own text.
 */
package com.meldalor.task;

import android.app.Activity;

import com.meldalor.R;
import com.meldalor.dialog.SumDialog;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.CheckBetResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class MaxBetTask extends BaseTask<CheckBetResponse> {

	private final Activity context;
	private final SumDialog sumDialog;
	private final BetsRequestBody requestBody;

	public MaxBetTask(Activity context, SumDialog sumDialog, BetsRequestBody betRequestBody) {
		super(context, false, false, false);
		this.context = context;
		this.sumDialog = sumDialog;
		this.requestBody = betRequestBody;
	}

	@Override
	protected CheckBetResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.check_bet_url);

		// Auth comes from the Authorization singleton, not from credentials passed in, and is
		// written into the caller's request object.
		requestBody.setAuth(Authorization.getInstance().getAuth());

		HttpPost post = new HttpPost(url);
		String json = JsonUtil.serialize(requestBody);
		try {
			post.setEntity(new StringEntity(json, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		CheckBetResponse checkBet = HttpUtil.doRequest(post, CheckBetResponse.class, context.getResources()
				.getBoolean(R.bool.gzip));
		return checkBet;
	}

	@Override
	protected void onFinish(CheckBetResponse checkBet) {
		if (checkBet.getError() != null) {
			String message = checkBet.getError().getMessage();
			// A null or empty change list keeps the server's message as it is.
			if ((checkBet.getError().getChanges() != null) && (checkBet.getError().getChanges().size() > 0)) {
				// Counts the bets in the request as sent, so a single bet gives true and any other
				// count gives false.
				boolean isOneBet = requestBody.getBets().size() == 1;
				message = ErrorDialogUtil
						.getErrorMessage(context, isOneBet, requestBody, checkBet.getError().getChanges());
			}
			ErrorDialogUtil.showError(context, context.getString(R.string.bet_error_title), message, false);
		} else {
			// Only an error-free reply reaches the dialog.
			sumDialog.onCheckBetRecieved(checkBet);
		}
	}

}

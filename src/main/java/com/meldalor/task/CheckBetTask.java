/*
 * Posts the current bet slip with the client code and password to the check-bet endpoint, then
 * routes the reply in onFinish. An auth failure clears the stored login and shows the error in the
 * authorization dialog. An outdated-events error pushes the changes to the optional listener,
 * applies them to the shared request, and then either reruns the check with a copy of this task or
 * shows a bets-changed dialog. Any other error is shown as a message, and success calls the
 * dialog's onLogin.
 */
package com.meldalor.task;

import android.app.Activity;
import android.util.Log;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.dialog.AuthorizationDialog;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.CheckBetResponse;
import com.meldalor.model.Error;
import com.meldalor.util.Authorization;
import com.meldalor.util.BetsUtil;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;
import com.meldalor.util.OnEventsOutdatedListener;
import com.meldalor.util.settings.Profile;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class CheckBetTask extends BaseTask<CheckBetResponse> {

	private final Activity context;
	private final AuthorizationDialog authDialog;
	private final long clientCode;
	private final String password;
	private final boolean store;
	private final BetsRequestBody betsRequest;
	/**
	 * Worked out once in the constructor from the number of bets, then passed to each bets-changed
	 * dialog helper.
	 */
	private final boolean singleBet;
	/**
	 * Optional and not carried over by the copy constructor, so a rerun task has no listener
	 * unless one is set again.
	 */
	private OnEventsOutdatedListener outdatedListener;
	private final boolean onlyCheck;


	public CheckBetTask(Activity context, AuthorizationDialog authorizationDialog, BetsRequestBody betsRequest,
			long clientCode, String password, boolean store, boolean onlyCheck) {
		super(context, false, false, false);
		this.context = context;
		this.authDialog = authorizationDialog;
		this.clientCode = clientCode;
		this.password = password;
		this.store = store;
		this.betsRequest = betsRequest;
		this.onlyCheck = onlyCheck;
		// getBets() must be non-null here; an empty list gives false, as does a slip of two or
		// more.
		singleBet = betsRequest.getBets().size() == 1;
	}

	/**
	 * The copy shares the same activity, dialog and BetsRequestBody object, so a rerun sends the
	 * request as already changed by BetsUtil.updateBets.
	 */
	public CheckBetTask(CheckBetTask task) {
		this(task.getContext(), task.getAuthDialog(), task.getBetsRequest(), task.getClientCode(),
				task.getPassword(), task.isStore(), task.isOnlyCheck());
	}

	@Override
	protected void onFinish(CheckBetResponse result) {
		// result is dereferenced at once, so the request helper is expected to return a non-null
		// response.
		if (result.getError() != null) {
			if (result.getError().getId() == Error.AUTH_FAILED) {
				Authorization.getInstance().clearAuth();
				try {
					// Opens the dialog only when it is hidden and the activity is alive; if it is
					// already open, only its error text changes; nothing is shown while the
					// activity is finishing.
					if (!authDialog.isShowing() && !context.isFinishing()) {
						authDialog.show();
						authDialog.updateError(context.getString(R.string.auth_failed));
					} else if (!context.isFinishing()) {
						authDialog.updateError(context.getString(R.string.auth_failed));
					}
				} catch (Throwable e) {
					Log.e(toString(), e.getMessage());
				}
			} else if (result.getError().getId() == Error.EVENTS_OUTDATED) { // Data changed
                List<com.meldalor.model.Error.Change> changes = result.getError().getChanges();
            if (this.outdatedListener != null)
                this.outdatedListener.updateEvents(changes);
            // Changes the bets in betsRequest in place, before the dialog builder reads them and
            // before any rerun is made.
            BetsUtil.updateBets(betsRequest, changes);
            ErrorDialogUtil.BetsChangedDialogBuilder builder = ErrorDialogUtil.createBetsChangedBuilder(context,
					singleBet, betsRequest, changes);
            Profile prof = MeldalorApp.getCurrentProfile();
			// Blocked or finished events always lead to the dialog, whatever the profile setting.
			if (builder.isHasBlockedEvents() || builder.isHasFinishedEvents()) {
                ErrorDialogUtil.showBetsChanged(context, singleBet, builder, this, this.onlyCheck);
            } else {

				// Reruns silently when the profile accepts all changes, or accepts only upward
				// ones and the server marks every change as up. With APPLY_ONLY_UP_CHANGES and
				// isAllUp() false, the dialog is shown instead.
				if ((prof.getApplyChanges() == Profile.APPLY_ALL_CHANGES)
						|| ((prof.getApplyChanges() == Profile.APPLY_ONLY_UP_CHANGES) && (result.getError().isAllUp()))) {
                    CheckBetTask task = new CheckBetTask(this);
					task.execute();
				} else {
					ErrorDialogUtil.showBetsChanged(context, singleBet, builder, this, this.onlyCheck);
				}
			}
			} else {
				ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
						result.getError().getMessage(), false);
			}
		} else {
			authDialog.onLogin();
		}
	}

	@Override
	protected CheckBetResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.check_bet_url);
		// Credentials come from the constructor, not from the Authorization singleton that
		// MaxBetTask uses.
		betsRequest.setAuth(new Authorization.AuthRequest(clientCode, password));
		HttpPost post = new HttpPost(url);
		String json = JsonUtil.serialize(betsRequest);
		try {
			post.setEntity(new StringEntity(json, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
		return HttpUtil.doRequest(post, CheckBetResponse.class, context.getResources().getBoolean(R.bool.gzip));
	}

	public AuthorizationDialog getAuthDialog() {
		return authDialog;
	}

	public Activity getContext() {
		return context;
	}

	public long getClientCode() {
		return clientCode;
	}

	public String getPassword() {
		return password;
	}

	public boolean isStore() {
		return store;
	}

	public BetsRequestBody getBetsRequest() {
		return betsRequest;
	}

	public OnEventsOutdatedListener getOutdatedListener() {
		return outdatedListener;
	}

	public void setOutdatedListener(OnEventsOutdatedListener outdatedListener) {
		this.outdatedListener = outdatedListener;
	}

	public boolean isOnlyCheck() {
		return onlyCheck;
	}

}

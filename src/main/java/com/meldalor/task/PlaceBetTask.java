/*
 * Places a bet by POSTing the shared bets request body to the place_composite_bet URL, with the
 * stake and an optional fast flag in the query string, and reacts to the server's reply on the UI
 * side. A static counter lets only one instance be in flight at a time: onPreExecute claims it,
 * and doInBackground or onCancelled frees it. Before sending, the request body gets the stored
 * authorization and the current profile's flex settings. onFinish chooses by error id:
 * re-authentication, the outdated-events flow (which can start a copy of this task), a wrong-sum
 * dialog, a generic error, or the success path with statistics, recommendations, a result dialog
 * or a toast.
 */
package com.meldalor.task;

import android.app.Activity;
import android.content.Intent;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.RecommendationsActivity;
import com.meldalor.dialog.PlaceBetAuthDialog;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.Error;
import com.meldalor.model.PlaceBetResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.BetDialogUtil;
import com.meldalor.util.BetsUtil;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;
import com.meldalor.util.OnEventsOutdatedListener;
import com.meldalor.util.settings.Profile;
import com.meldalor.util.statistics.UsageStatistics;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PlaceBetTask extends BaseTask<PlaceBetResponse> {
    private final Activity context;
    private final BetsRequestBody requestBody;
    private final long clientCode;
    private final String password;
    private final double sum;
    private final boolean fast;
    private OnEventsOutdatedListener outdatedListener;

    /**
     * Shared by every instance: 0 means no placement is running and 1 means one instance holds the
     * slot. Changes are made only through compareAndSet, so two tasks can't both move it from 0 to
     * 1.
     */
    private static final AtomicInteger instanceCount = new AtomicInteger(0);
    /** Whether this task holds the slot and so must free it. */
    private volatile boolean holdsSlot;

    /**
     * The clientCode and password kept here are read back by the getters that the copy constructor
     * uses; doInBackground takes its authorization from Authorization instead.
     */
    public PlaceBetTask(final Activity context, final BetsRequestBody requestBody, final long clientCode,
                        final String password, final double sum, final boolean fast) {
        super(context, false, false, false);
        this.context = context;
        this.requestBody = requestBody;
        this.clientCode = clientCode;
        this.password = password;
        this.sum = sum;
        this.fast = fast;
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

    public double getSum() {
        return sum;
    }

    /**
     * Builds a new task from the same inputs because an AsyncTask instance can be executed only
     * once, so a retry needs a fresh object. The outdated listener is not copied, so the copy
     * starts with none.
     */
    public PlaceBetTask(PlaceBetTask other) {
        this(other.getContext(), other.getRequestBody(), other.getClientCode(), other.getPassword(), other.getSum(),
                other.isFast());
    }

    @Override
    protected void onPreExecute() {
        // Only the instance that moves the counter from 0 to 1 records ownership and goes on to
        // the base setup.
        if (instanceCount.compareAndSet(0, 1)) {
            holdsSlot = true;
            super.onPreExecute();
        } else {
            // Another instance already holds the slot, so this one cancels itself without claiming
            // it and leaves holdsSlot false.
            cancel(true);
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The flag stops a task that was refused in onPreExecute from freeing a slot that another
        // task holds. Clearing it first also keeps the counter from being reset twice when
        // doInBackground's finally has already released the slot.
        if (holdsSlot) {
            holdsSlot = false;
            instanceCount.compareAndSet(1, 0);
        }
    }

    @Override
    protected PlaceBetResponse doInBackground(Void... params) {
        try {
            final boolean gzip = context.getResources().getBoolean(R.bool.gzip);
            final StringBuilder urlBuilder = new StringBuilder(HttpUtil.getUrl(context, R.string.place_composite_bet));
            // The stake goes into the query as Java prints a double, so a sum of 100 appends
            // "&sum=100.0".
            urlBuilder.append("&sum=").append(sum);
            if (fast) {
                urlBuilder.append("&fast=1");
            }
            HttpPost httpPost = new HttpPost(urlBuilder.toString());
            // The request body is filled in just before serialization, so each send, retries
            // included, carries the current auth and profile flex settings.
            requestBody.setAuth(Authorization.getInstance().getAuth());
            final Profile profile = MeldalorApp.getCurrentProfile();
            requestBody.setFlexBet(profile.getFlexBet());
            requestBody.setFlexParam(profile.isApplyTotalHandChanges());
            final String requestBodyString = JsonUtil.serialize(requestBody);
            try {
                httpPost.setEntity(new StringEntity(requestBodyString, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw new RuntimeException(e);
            }
            return HttpUtil.doRequest(httpPost, PlaceBetResponse.class, gzip);
        } finally {
            // Runs on success or on an exception, so the slot is always freed. Because this
            // happens before the response is handled, a retry started from onFinish can claim it.
            holdsSlot = false;
            instanceCount.compareAndSet(1, 0);
        }
    }

    /**
     * Handles the server reply. Any non-null error takes one of the error branches; only a null
     * error reaches the success branch.
     */
    @Override
    protected void onFinish(PlaceBetResponse response) {
        final Error error = response.getError();
        final Profile profile = MeldalorApp.getCurrentProfile();

        if (error != null) {
            if (error.getId() == Error.AUTH_FAILED) { // authorization failed
                // The stored authorization is cleared so that the dialog, built over the same
                // request body, collects fresh credentials. It is shown only while the activity is
                // not finishing.
                Authorization.getInstance().clearAuth();
                final PlaceBetAuthDialog dialog = new PlaceBetAuthDialog(context, requestBody);
                if (!context.isFinishing()) {
                    dialog.show();
                    dialog.updateError(context.getString(R.string.auth_failed));
                }
            } else if (response.getError().getId() == Error.EVENTS_OUTDATED) { // changed
                // The listener is told about the changes first. BetsUtil then rewrites the request
                // body, so a retry or the changes dialog works from the updated bets.
                final List<Error.Change> changes = response.getError().getChanges();
                if (outdatedListener != null) {
                    outdatedListener.updateEvents(changes);
                }

                BetsUtil.updateBets(requestBody, changes);

                final ErrorDialogUtil.BetsChangedDialogBuilder changedDialogBuilder =
                        ErrorDialogUtil.createBetsChangedBuilder(context, true, requestBody, changes);
                // Blocked or finished events always go to the dialog, whatever the profile's
                // apply-changes setting says.
                if (changedDialogBuilder.isHasBlockedEvents() || changedDialogBuilder.isHasFinishedEvents()) {
                    ErrorDialogUtil.showBetsChanged(context, true, changedDialogBuilder, this);
                } else if (profile.getApplyChanges() == Profile.APPLY_ALL_CHANGES
                        || profile.getApplyChanges() == Profile.APPLY_ONLY_UP_CHANGES && response.getError().isAllUp()) {
                    // Reached when the profile is APPLY_ALL_CHANGES, or when it is
                    // APPLY_ONLY_UP_CHANGES and isAllUp is true; && binds tighter than ||. For
                    // example, ONLY_UP with isAllUp false falls through to the dialog. The retry
                    // resends the updated request body.
                    final PlaceBetTask task = new PlaceBetTask(this);
                    task.execute();
                } else {
                    ErrorDialogUtil.showBetsChanged(context, true, changedDialogBuilder, this);
                }
            } else if (response.getError().getId() == Error.ERROR_BET_SUM
                    || response.getError().getId() == Error.ERROR_BET_SUM_OVER) {
                // Both sum errors open the wrong-sum dialog with the server message, the request
                // body and the rejected stake.
                ErrorDialogUtil.showWrongSingleSumDialog(context, response.getError().getMessage(), requestBody, sum);
            } else {
                ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
                        response.getError().getMessage(), false);
            }
        } else {
            // Success: statistics are tracked first, then exactly one of three outcomes follows:
            // recommendations screen, result dialog, or toast.
            UsageStatistics.trackSingleBet(requestBody);
            if (response.getRecommendedEvents() != null && response.getRecommendedEvents().size() > 0) {
                Intent intentRecommendations = new Intent(context, RecommendationsActivity.class);
                // The whole response travels to RecommendationsActivity under the
                // "place-bet-response" key; any empty or null list skips this branch.
                intentRecommendations.putExtra("place-bet-response", response);
                context.startActivity(intentRecommendations);
            } else if (profile.isConfirmStake()) {
                BetDialogUtil.showResultDialog(context, response, null);
            } else {
                String message = String.format(context.getString(R.string.bet_done_text),
                        response.getCouponId(), response.getBalance(), response.getCurrency());
                BetDialogUtil.showToast(context, message);
            }

            // Applies after every success branch, so a bet built from a recommendation also closes
            // the screen it was placed from.
            if (requestBody.isRecommended()) {
                context.finish();
            }
        }
    }

    public BetsRequestBody getRequestBody() {
        return requestBody;
    }

    public OnEventsOutdatedListener getOutdatedListener() {
        return outdatedListener;
    }

    public void setOutdatedListener(OnEventsOutdatedListener outdatedListener) {
        this.outdatedListener = outdatedListener;
    }

    public boolean isFast() {
        return fast;
    }
}

/*
 * Places an express or system bet from a CartActivity by POSTing the bets request body, with the
 * stake and an optional system size in the query string. Credentials come from the task's own
 * client code and password and are written into the body, along with the profile's flex settings,
 * before Gson serializes it. onFinish chooses by error id: it rebuilds the cart's auth dialog,
 * runs the outdated-events flow (which may execute a copy of this task), opens the express or
 * system wrong-sum dialog depending on sys, or shows a generic error. On success,
 * processStakeResult shows the outcome and may clear the cart, and then statistics are tracked.
 */
package com.meldalor.task;

import android.content.DialogInterface;
import android.util.Log;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.CartActivity;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.Error;
import com.meldalor.model.PlaceBetResponse;
import com.meldalor.util.Authorization;
import com.meldalor.util.BetDialogUtil;
import com.meldalor.util.BetsUtil;
import com.meldalor.util.Cart;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.OnEventsOutdatedListener;
import com.meldalor.util.settings.Profile;
import com.meldalor.util.statistics.UsageStatistics;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * AsyncTask that makes composite bet request
 */
public class PlaceCompositeBetTask extends BaseTask<PlaceBetResponse> {
    private final CartActivity context;
    private final BetsRequestBody requestBody;
    private final long clientCode;
    private final String password;
    private final double sum;
    /**
     * Zero selects the express path in onFinish; any positive value is sent as the sys query
     * parameter and selects the system path.
     */
    private final int sys;
    private final boolean doLoginFromAuthDialog;
    private OnEventsOutdatedListener outdatedListener;
    /**
     * Passed only to the express wrong-sum dialog; the system path ignores it.
     */
    private final String sumFactor;

    public PlaceCompositeBetTask(final CartActivity context, final BetsRequestBody requestBody, final long clientCode,
                                 final String password, final double sum, final int sys,
                                 boolean doLoginFromAuthDialog, OnEventsOutdatedListener outdatedListener,
                                 String sumFactor) {
        super(context, false, false, false);
        this.context = context;
        this.requestBody = requestBody;
        this.clientCode = clientCode;
        this.password = password;
        this.sum = sum;
        this.sys = sys;
        this.doLoginFromAuthDialog = doLoginFromAuthDialog;
        this.outdatedListener = outdatedListener;
        this.sumFactor = sumFactor;
    }

    /**
     * Copies every input, the outdated listener included, into a fresh task, because one AsyncTask
     * instance can be executed only once.
     */
    public PlaceCompositeBetTask(PlaceCompositeBetTask other) {
        this(other.getContext(), other.getRequestBody(), other.getClientCode(), other.getPassword(), other.getSum(),
                other.getSys(), other.isDoLoginFromAuthDialog(), other.getOutdatedListener(), other.getSumFactor());
    }

    @Override
    protected PlaceBetResponse doInBackground(Void... params) {
        // A new auth request is built from this task's own credentials each time, not taken from
        // the stored Authorization.
        requestBody.setAuth(new Authorization.AuthRequest(clientCode, password));
        final Profile profile = MeldalorApp.getCurrentProfile();
        requestBody.setFlexBet(profile.getFlexBet());
        requestBody.setFlexParam(profile.isApplyTotalHandChanges());
        Gson gson = new Gson();
        final String requestString = gson.toJson(requestBody);

        // create request url string
        StringBuilder urlBuilder = new StringBuilder(HttpUtil.getUrl(context, R.string.place_composite_bet));
        urlBuilder.append("&sum=").append(sum);
        // Zero or a negative value leaves sys out of the query; sys 3 with sum 50 appends
        // "&sum=50.0&sys=3".
        if (sys > 0) {
            urlBuilder.append("&sys=").append(sys);
        }

        PlaceBetResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(urlBuilder.toString());
            httpPost.setEntity(new StringEntity(requestString, "UTF-8"));
            final boolean gzip = context.getResources().getBoolean(R.bool.gzip);
            response = HttpUtil.doRequest(httpPost, PlaceBetResponse.class, gzip);
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is only logged, and the method returns the null it started with.
            Log.e(getClass().getCanonicalName(), e.getMessage());
        }
        return response;
    }

    /**
     * Handles the server reply. A null error means success; any other value goes through the id
     * checks below.
     */
    @Override
    protected void onFinish(PlaceBetResponse response) {
        final Error error = response.getError();
        final Profile profile = MeldalorApp.getCurrentProfile();

        if (error != null) {
            if (error.getId() == Error.AUTH_FAILED) { // authorization failed
                // Clearing the stored authorization makes the cart's auth dialog ask again. The
                // dialog gets the same request body, login flag and listener, and is shown only if
                // the activity is not finishing.
                final Authorization auth = Authorization.getInstance();
                auth.clearAuth();
                CartActivity.CompositeBetAuthDialog dialog = new CartActivity.CompositeBetAuthDialog(context,
                        requestBody, doLoginFromAuthDialog, getOutdatedListener());
                if (!context.isFinishing()) {
                    dialog.show();
                    dialog.updateError(context.getString(R.string.auth_failed));
                }
            } else if (error.getId() == Error.EVENTS_OUTDATED) { // changes
                // The listener hears about the changes before BetsUtil applies them to the request
                // body, so the dialog or retry sees the updated bets.
                final List<Error.Change> changes = response.getError().getChanges();
                if (outdatedListener != null) {
                    outdatedListener.updateEvents(changes);
                }

                BetsUtil.updateBets(requestBody, changes);

                final ErrorDialogUtil.BetsChangedDialogBuilder changedDialogBuilder =
                        ErrorDialogUtil.createBetsChangedBuilder(context, false, requestBody, changes);
                // Unlike the single-bet flow, finished quotes also force the dialog, as blocked or
                // finished events do.
                if (changedDialogBuilder.isHasBlockedEvents() || changedDialogBuilder.isHasFinishedEvents()
                        || changedDialogBuilder.isHasFinishedQuotes()) {
                    // some events or quotes have been blocked or finished
                    ErrorDialogUtil.showBetsChanged(context, changedDialogBuilder, this);
                } else if (profile.getApplyChanges() == Profile.APPLY_ALL_CHANGES
                        || profile.getApplyChanges() == Profile.APPLY_ONLY_UP_CHANGES && response.getError().isAllUp()) {
                    // automatically apply changes
                    final PlaceCompositeBetTask task = new PlaceCompositeBetTask(this);
                    // The copy resends the already updated request body with the same stake, sys
                    // and listener.
                    task.execute();
                } else {
                    // show changes
                    ErrorDialogUtil.showBetsChanged(context, changedDialogBuilder, this);
                }
            } else if (error.getId() == Error.ERROR_BET_SUM || error.getId() == Error.ERROR_BET_SUM_OVER
                    || error.getId() == Error.ERROR_SYSTEM_BET_SUM) { // wrong stake sum
                // Express bets (sys 0) get the dialog that takes sumFactor. System bets get one
                // that takes the current cart's bet count from the Cart singleton.
                if (sys == 0) {
                    ErrorDialogUtil.showWrongExpressDialog(context, error.getMessage(),
                            requestBody, sum, outdatedListener, sumFactor);
                } else {
                    ErrorDialogUtil.showWrongSystemDialog(context, error.getMessage(),
                            requestBody, sum, outdatedListener, Cart.getInstance().getBets().size());
                }
            } else {
                // Any other error id falls back to a generic dialog with the server message.
                ErrorDialogUtil.showError(context, context.getString(R.string.bet_error_title), error.getMessage(), false);
            }
        } else {
            // The outcome is shown before statistics are tracked; the second argument is true only
            // for system bets, when sys is positive.
            processStakeResult(profile, response);
            UsageStatistics.trackCompositeBet(requestBody, sys > 0);
        }
    }

    /**
     * Whether the cart is cleared depends on the profile's keep-cart setting in both branches.
     * What differs is timing: on click in the dialog, or at once with the toast.
     */
    private void processStakeResult(final Profile profile, PlaceBetResponse response) {
        if (profile.isConfirmStake()) {
            BetDialogUtil.showResultDialog(context, response, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // With the confirmation dialog, the cart is cleared only when the user clicks,
                    // so it stays filled while the result is on screen.
                    if (!profile.isKeepCart()) {
                        context.clearCart();
                    }
                }
            });
        } else {
            String message = String.format(context.getString(R.string.bet_done_text),
                    response.getCouponId(), response.getBalance(), response.getCurrency());
            // The toast is given the application context, not the activity.
            BetDialogUtil.showToast(context.getApplicationContext(), message);
            if (!profile.isKeepCart()) {
                context.clearCart();
            }
        }
    }

    public OnEventsOutdatedListener getOutdatedListener() {
        return outdatedListener;
    }

    public void setOutdatedListener(OnEventsOutdatedListener outdatedListener) {
        this.outdatedListener = outdatedListener;
    }

    public CartActivity getContext() {
        return context;
    }

    public BetsRequestBody getRequestBody() {
        return requestBody;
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

    public int getSys() {
        return sys;
    }

    public boolean isDoLoginFromAuthDialog() {
        return doLoginFromAuthDialog;
    }

    public String getSumFactor() {
        return sumFactor;
    }
}

/*
 * Places a toto bet for one drawing by POSTing the chosen bets, with an auth request built from
 * the task's client code and password, to the toto URL; the stake and drawing number go in the
 * query string. onFinish treats a missing error, or an error id of 0, as success. An auth failure
 * reopens the toto auth dialog with the same drawing, sum and bets. Other errors show a dialog.
 * Success shows either a result dialog that finishes the activity or a toast with the returned
 * number, then tracks statistics.
 */
package com.meldalor.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.TotoActivity;
import com.meldalor.model.Error;
import com.meldalor.model.PlaceTotoRequest;
import com.meldalor.model.PlaceTotoResponse;
import com.meldalor.model.TotoBet;
import com.meldalor.util.Authorization;
import com.meldalor.util.BetDialogUtil;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;
import com.meldalor.util.settings.Profile;
import com.meldalor.util.statistics.UsageStatistics;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PlaceTotoTask extends BaseTask<PlaceTotoResponse> {
    private final Activity context;
    private final long clientCode;
    private final String password;
    private final List<TotoBet> bets;
    private final int drawingNumber;
    private final double sum;

    /**
     * The arguments come in the order drawing number, sum, bets, which differs from the field
     * order.
     */
    public PlaceTotoTask(Activity context, long clientCode, String password,
                         int drawingNumber, double sum,
                         List<TotoBet> bets) {
        super(context, false, false, false);
        this.context = context;
        this.clientCode = clientCode;
        this.password = password;
        this.bets = bets;
        this.drawingNumber = drawingNumber;
        this.sum = sum;
    }

    @Override
    protected PlaceTotoResponse doInBackground(Void... params) {
        final StringBuilder urlBuilder = new StringBuilder(HttpUtil.getUrl(context, R.string.place_toto_url));
        // With sum 10 and drawing 42 the query gains "&sum=10.0&drawingNumber=42".
        urlBuilder.append("&sum=").append(sum);
        urlBuilder.append("&drawingNumber=").append(drawingNumber);

        final PlaceTotoRequest placeTotoRequest =
                new PlaceTotoRequest(bets, new Authorization.AuthRequest(clientCode, password));
        final String requestBodyString = JsonUtil.serialize(placeTotoRequest);

        final HttpPost request = new HttpPost(urlBuilder.toString());
        try {
            request.setEntity(new StringEntity(requestBodyString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to be
            // thrown.
            throw new RuntimeException(e);
        }
        final boolean gzip = context.getResources().getBoolean(R.bool.gzip);
        return HttpUtil.doRequest(request, PlaceTotoResponse.class, gzip);
    }

    @Override
    protected void onFinish(final PlaceTotoResponse response) {
        final Error error = response.getError();
        // An error object whose id is 0 is handled like no error and goes to the success branch.
        if (error != null && error.getId() != 0) {
            if (error.getId() == Error.AUTH_FAILED) { // authorization failed
                Authorization.getInstance().clearAuth();
                // The dialog is rebuilt from the same drawing, sum and bets so the bet can be sent
                // again after logging in; it is shown only while the activity is not finishing.
                final TotoActivity.TotoAuthDialog totoAuthDialog =
                        new TotoActivity.TotoAuthDialog(context, drawingNumber, sum, bets);
                if (!context.isFinishing()) {
                    totoAuthDialog.show();
                    totoAuthDialog.updateError(context.getString(R.string.auth_failed));
                }
            } else {
                ErrorDialogUtil.showError(context, context.getString(R.string.toto_bet_error), error.getMessage(), false);
            }
        } else {
            final Profile profile = MeldalorApp.getCurrentProfile();
            if (profile.isConfirmStake()) {
                BetDialogUtil.showResultDialog(context, response, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any throwable from dismissing or finishing is logged here and not passed
                        // on from the click handler.
                        try {
                            dialogInterface.dismiss();
                            context.finish();
                        } catch (Throwable t) {
                            Log.e(PlaceTotoTask.class.getName(), t.getMessage(), t);
                        }
                    }
                });
            } else {
                // Without confirmation, the activity stays open and only a toast with the
                // response's number is shown.
                String message = String.format(context.getString(R.string.place_toto_done_sticker_text), response.getNumber());
                BetDialogUtil.showToast(context, message);
            }
            // Tracked in both success branches, right after the dialog or toast is set up.
            UsageStatistics.trackTotoBet();
        }
    }
}

/*
 * Makes a QIWI payment: the payment request is serialized to JSON, POSTed to the QIWI pay URL, and
 * the reply becomes either an error dialog with the server message or an info dialog showing the
 * deposit.
 */
package com.meldalor.task;

import android.app.Activity;

import com.meldalor.R;
import com.meldalor.model.PaymentRequest;
import com.meldalor.model.QiwiPaymentResponse;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * AsyncTask, that makes qiwi payment
 */
public class QiwiPaymentTask extends BaseTask<QiwiPaymentResponse> {
    private final Activity context;
    private final PaymentRequest paymentRequest;

    public QiwiPaymentTask(Activity context, PaymentRequest paymentRequest) {
        super(context, false, false, false);
        this.context = context;
        this.paymentRequest = paymentRequest;
    }

    @Override
    protected void onFinish(QiwiPaymentResponse response) {
        // Any non-null error counts as failure; there is no check of its id here.
        if (response.getError() != null) {
            ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
                    response.getError().getMessage(), false);
        } else {
            // The success text is built by formatting the qiwi_success_message resource with the
            // response's deposit value.
            ErrorDialogUtil.showInfo(context, context.getString(R.string.info_window_title),
                    String.format(context.getString(R.string.qiwi_success_message), response.getDeposit()), false);
        }
    }

    @Override
    protected QiwiPaymentResponse doInBackground(Void... params) {
        // The payment request is sent as given; this task adds no auth or profile fields to it.
        final String requestBody = JsonUtil.serialize(paymentRequest);
        final String url = HttpUtil.getUrl(context, R.string.pay_qiwi_url);
        final HttpPost request = new HttpPost(url);
        try {
            request.setEntity(new StringEntity(requestBody, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this rethrow is not expected
            // to run.
            throw new RuntimeException(e);
        }
        final boolean gzip = context.getResources().getBoolean(R.bool.gzip);
        return HttpUtil.doRequest(request, QiwiPaymentResponse.class, gzip);
    }
}

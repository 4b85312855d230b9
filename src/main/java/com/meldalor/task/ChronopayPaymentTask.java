/*
 * Sends a payment request as a UTF-8 JSON POST and, on a reply with no error, opens
 * PaymentActivity at the URL the server returned. A server error shows its message. A reply with
 * neither an error nor a URL shows a generic payment-server error instead.
 */
package com.meldalor.task;

import android.app.Activity;
import android.content.Intent;

import com.meldalor.R;
import com.meldalor.activity.PaymentActivity;
import com.meldalor.model.ChronopayPaymentRequest;
import com.meldalor.model.ChronopayPaymentResponse;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;

public class ChronopayPaymentTask extends BaseTask<ChronopayPaymentResponse> {

	private final Activity context;
	private final ChronopayPaymentRequest paymentRequest;

	public ChronopayPaymentTask(Activity context, ChronopayPaymentRequest paymentRequest) {
		super(context, false, false, false);
		this.context = context;
		this.paymentRequest = paymentRequest;
	}

	@Override
	protected ChronopayPaymentResponse doInBackground(Void... params) {
		String json = JsonUtil.serialize(paymentRequest);
		String url = HttpUtil.getUrl(context, R.string.pay_chronopay_url);
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(new StringEntity(json, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return HttpUtil.doRequest(post, ChronopayPaymentResponse.class, context.getResources().getBoolean(
				R.bool.gzip));
	}

	@Override
	protected void onFinish(ChronopayPaymentResponse paymentResponse) {
		com.meldalor.model.Error error = paymentResponse.getError();
		if (error != null) {
			ErrorDialogUtil.showError(context, context.getString(R.string.error_title), error.getMessage(), false);
		} else if (paymentResponse.getUrl() != null && !paymentResponse.getUrl().equals("")) {
			Intent intent = new Intent(context, PaymentActivity.class);
			// PaymentActivity reads the URL under the "payment-url" extra key.
			intent.putExtra("payment-url", paymentResponse.getUrl());
			context.startActivity(intent);
		} else {
			// Covers a reply with no error that still carries no usable URL.
			ErrorDialogUtil.showError(context, context.getString(R.string.error_title),
					context.getString(R.string.payment_server_error), false);
		}
	}
}

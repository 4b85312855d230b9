/*
 * Fetches one bet coupon by its marker and fills BetCouponActivity with it. doInBackground posts
 * the stored auth JSON to the coupon URL with the marker as a query parameter. The base task
 * finishes the activity on failure and handles response errors itself, so onFinish runs only for
 * an error-free coupon. initActivity then writes the sum, the times, the win sum, the list of
 * parts and a line describing the bet type.
 */
package com.meldalor.task;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.BetCouponActivity;
import com.meldalor.adapter.BetCouponAdapter;
import com.meldalor.model.BetCoupon;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class BetCouponTask extends BaseTask<BetCoupon> {

	private final BetCouponActivity context;
	private final String marker;

	public BetCouponTask(BetCouponActivity context, String marker) {
		super(context, true, true, false);
		this.context = context;
		this.marker = marker;
	}

	@Override
	protected BetCoupon doInBackground(Void... params) {
		StringBuilder url = new StringBuilder(HttpUtil.getUrl(context, R.string.bet_coupon_url));
		url.append("&marker=").append(marker);
		HttpPost request = new HttpPost(url.toString());

		Authorization auth = Authorization.getInstance();
		String json = JsonUtil.serialize(auth.getAuth());

		try {
			request.setEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		return HttpUtil.doRequest(request, BetCoupon.class, gzipped);
	}

	@Override
	protected void onFinish(BetCoupon betCoupon) {
		initActivity(betCoupon);
	}

	private void initActivity(BetCoupon coupon) {
		TextView sumText = context.getSumText();
		// Shown as the sum, a space and the currency code.
		sumText.setText(coupon.getSum() + " " + coupon.getCurrency());

		TextView winSumText = context.getWinSumText();
		TextView calcTimeText = context.getCalcTimeText();
		// A null calcTime marks an unsettled coupon: the time and the win sum both show the
		// not-calculated text.
		if (coupon.getCalcTime() != null) {
			calcTimeText.setText(coupon.getCalcTime());
			double winSum = coupon.getWinSum();
			// A positive win sum gets one colour; zero or less gets another, so 0.0 takes the
			// second.
			if (winSum > 0) {
				winSumText.setTextColor(Color.rgb(0xbb, 0xff, 0x50));
				winSumText.setText(Double.toString(winSum));
			} else {
				winSumText.setTextColor(Color.rgb(0xff, 0x50, 0x00));
				winSumText.setText(Double.toString(winSum));
			}
		} else {
			calcTimeText.setText(context.getString(R.string.bet_is_not_calculated));
			winSumText.setText(context.getString(R.string.bet_is_not_calculated));
		}

		TextView regTimeText = context.getRegTimeText();
		regTimeText.setText(coupon.getRegistrationTime());

		ListView table = context.getListView();
		BetCouponAdapter adapter = new BetCouponAdapter(context, coupon.getParts());
		table.setAdapter(adapter);

		TextView systemText = context.getSystemText();
		// Fewer than two parts hides the bet-type line, for example a coupon with a single part.
		if (coupon.getParts().size() < 2) {
			systemText.setVisibility(View.GONE);
		} else {
			// System "0" shows the express label with getFinalK in brackets; any other value, null
			// included, gives the system form, e.g. system "2" with 3 parts and 10 per variant
			// reads "<system> (2/3 <by> 10)".
			if (coupon.getSystem() != null && coupon.getSystem().equals("0")) {
				systemText.setText(
						context.getString(R.string.express) + " (" + coupon.getFinalK() + ")");
			} else {
				systemText.setText(
						context.getString(R.string.system) + " (" + coupon.getSystem() + "/" + coupon.getParts().size()
								+ " " + context.getString(R.string.by_delimiter) + " " + coupon.getBetPerVariant() + ")");
			}
		}
	}

}

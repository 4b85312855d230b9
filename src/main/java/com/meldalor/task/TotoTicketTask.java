/*
 * Fetches one toto ticket, chosen by a marker, and shows its details on the ticket screen.
 * doInBackground POSTs the stored auth as JSON to the ticket URL, with the marker appended as a
 * query parameter. onFinish hands the result to initActivity. initActivity fills the sum,
 * calculation time, win sum, won text and registration time, plus the events list, through views
 * the activity exposes.
 */
package com.meldalor.task;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.TotoTicketActivity;
import com.meldalor.adapter.TotoTicketAdapter;
import com.meldalor.model.TotoTicket;
import com.meldalor.util.Authorization;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class TotoTicketTask extends BaseTask<TotoTicket> {

	private final TotoTicketActivity context;
	private final String marker;

	public TotoTicketTask(TotoTicketActivity context, String marker) {
		super(context, true, true, false);
		this.context = context;
		this.marker = marker;
	}

	@Override
	protected TotoTicket doInBackground(Void... voids) {
		final Authorization auth = Authorization.getInstance();

		StringBuilder sb = new StringBuilder(HttpUtil.getUrl(context, R.string.toto_ticket_url));
		sb.append("&marker=").append(marker);
		// The body is the bare auth object, not wrapped in a request model as in the ticket tasks.
		String requestText = JsonUtil.serialize(auth.getAuth());

		HttpPost request = new HttpPost(sb.toString());
		try {
			request.setEntity(new StringEntity(requestText, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		TotoTicket resp = HttpUtil.doRequest(request, TotoTicket.class,
				context.getResources().getBoolean(R.bool.gzip));

		return resp;
	}

	@Override
	protected void onFinish(final TotoTicket response) {
		initActivity(response);
	}

	/**
	 * A ticket counts as calculated when calcTime is non-null. That flag chooses the texts below
	 * and is also passed to the adapter for the event rows.
	 */
	private void initActivity(TotoTicket ticket) {
		TextView sumText = context.getSumText();
		sumText.setText(ticket.getSum() + " " + ticket.getCurrency());

		TextView calcTimeText = context.getCalcTimeText();
		TextView winSumText = context.getWinSumText();
		boolean isCalculated = ticket.getCalcTime() != null;
		if (isCalculated) {
			calcTimeText.setText(ticket.getCalcTime());
			// A win sum above zero is drawn light green; zero or less is drawn orange-red. For
			// example, 150 shows "150 " plus the currency in light green.
			if (ticket.getWinSum() > 0) {
				winSumText.setTextColor(Color.rgb(187, 255, 80));
				winSumText.setText(ticket.getWinSum() + " " + ticket.getCurrency());
			} else {
				winSumText.setTextColor(Color.rgb(255, 80, 0));
				winSumText.setText(ticket.getWinSum() + " " + ticket.getCurrency());
			}
		} else {
			// Before calculation, both fields show the same "not calculated" string, and the win
			// colour is left as it was.
			calcTimeText.setText(context.getString(R.string.bet_is_not_calculated));
			winSumText.setText(context.getString(R.string.bet_is_not_calculated));
		}
		
		TextView wonText = context.getWonText();
		String wonSum = ticket.getWon();
		if (wonSum != null) {
			wonText.setText(wonSum);
		} else {
			// A missing won value hides the view with GONE, so it takes no layout space.
			wonText.setVisibility(View.GONE);
		}

		TextView regTime = context.getRegTimeText();
		regTime.setText(ticket.getRegTime());

		ListView table = context.getListView();
		TotoTicketAdapter adapter = new TotoTicketAdapter(context, isCalculated, ticket.getTicketEvents());
		table.setAdapter(adapter);
	}
}

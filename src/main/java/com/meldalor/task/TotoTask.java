/*
 * Downloads the current toto draw and fills the toto screen with it. doInBackground issues a GET
 * to the configured URL. onFinish either shows the server error through ErrorDialogUtil or handles
 * the draw: it numbers the events, hands the whole response to the activity, writes date, number,
 * pool and jackpot into four text views, and installs a TotoEventsAdapter over the events.
 */
package com.meldalor.task;

import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.TotoActivity;
import com.meldalor.adapter.TotoEventsAdapter;
import com.meldalor.model.TotoResponse;
import com.meldalor.model.TotoResponse.TotoEvent;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class TotoTask extends BaseTask<TotoResponse> {

	private final TotoActivity context;

	public TotoTask(TotoActivity context) {
		super(context, true, false, false);
		this.context = context;
	}

	@Override
	protected TotoResponse doInBackground(Void... voids) {
		String url = HttpUtil.getUrl(context, R.string.show_toto);

		HttpGet request = new HttpGet(url);

		TotoResponse response = HttpUtil.doRequest(request, TotoResponse.class, context
				.getResources().getBoolean(R.bool.gzip));

		return response;
	}

	/**
	 * Numbers events from 1 in list order, so the third event gets 3. The number is stored on each
	 * event object.
	 */
	private void numerateEvents(List<TotoEvent> list) {
		for (int i = 0; i < list.size(); i++) {
			TotoEvent event = list.get(i);
			event.setNumber(i + 1);
		}
	}

	@Override
	protected void onFinish(final TotoResponse response) {
		if (response.getError() != null) {
			ErrorDialogUtil.showError(context,
					context.getString(R.string.error_title),
					response.getError().getMessage(), true);
		}
		else {
			// A null event list skips numbering, but that null list is still passed to the adapter
			// below.
			if (response.getEvents() != null) {
				numerateEvents(response.getEvents());
			}

			context.setTotoResponse(response);

			TextView totoDateTextView = (TextView) context.findViewById(R.id.toto_date_text);
			// Values go through string concatenation, so a null date would display as " null".
			totoDateTextView.setText(" " + response.getDate());

			TextView totoNumberTextView = (TextView) context.findViewById(R.id.toto_number_text);
			totoNumberTextView.setText(" " + response.getNumber());

			TextView totoPoolTextView = (TextView) context.findViewById(R.id.toto_pool_text);
			// Pool and jackpot get the currency string appended. For example, a pool of 1000 shows
			// " 1000 " followed by that string.
			totoPoolTextView.setText(" " + response.getPool() + " " + context.getString(R.string.currency_rub));

			TextView totoJackpotTextView = (TextView) context.findViewById(R.id.toto_jackpot_text);
			totoJackpotTextView.setText(" " + response.getJackPot() + " " + context.getString(R.string.currency_rub));
			context.setListAdapter(new TotoEventsAdapter(context, response.getEvents()));
		}
	}
}

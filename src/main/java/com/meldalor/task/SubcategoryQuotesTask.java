/*
 * Fetches the quotes of one subcategory for a given event and line type. doInBackground sends a
 * GET request with lineType, subId and eventId. onFinish stamps each returned quote with the
 * subcategory id, stores the quotes in the lazy list adapter under that id, and then invalidates
 * the list so it redraws.
 */
package com.meldalor.task;

import android.app.Activity;

import com.meldalor.R;
import com.meldalor.adapter.LazySubcategoryListAdapter;
import com.meldalor.model.LineType;
import com.meldalor.model.Quote;
import com.meldalor.model.SubcategoryQuotesResponse;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class SubcategoryQuotesTask extends
		BaseTask<SubcategoryQuotesResponse> {

	private final Activity context;
	private final LazySubcategoryListAdapter listAdapter;
	private final int subId;
	private final LineType lineType;
	private final int eventId;

	public SubcategoryQuotesTask(
			Activity context,
			LazySubcategoryListAdapter listAdapter,
			int subId,
			LineType lineType,
			int eventId) {
		super(context, false, true, false);
		this.context = context;
		this.listAdapter = listAdapter;
		this.subId = subId;
		this.lineType = lineType;
		this.eventId = eventId;
	}

	@Override
	protected SubcategoryQuotesResponse doInBackground(Void... params) {
		StringBuilder url = new StringBuilder(HttpUtil.getUrl(context,
				R.string.show_subcategory_quotes_url));
		// The line type is sent by its name, not by an id.
		url.append("&lineType=").append(lineType.getName());
		url.append("&subId=").append(subId);
		url.append("&eventId=").append(eventId);
		boolean acceptGzip = context.getResources().getBoolean(R.bool.gzip);
		SubcategoryQuotesResponse quotesResponse = HttpUtil.doRequest(
				new HttpGet(url.toString()),
				SubcategoryQuotesResponse.class,
				acceptGzip);
		return quotesResponse;
	}

	@Override
	protected void onFinish(SubcategoryQuotesResponse subcategoryQuotesResponse) {
		List<Quote> quotes = subcategoryQuotesResponse.getQuotes();
		// Quotes are tagged before they reach the adapter, so the adapter only ever holds quotes
		// that already carry their subcategory id.
		processQuotes(quotes);
		listAdapter.addQuotes(subId, quotes);
		// Invalidating, rather than only signalling a data change, makes the list rebuild its
		// views with the newly added quotes.
		listAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Changes the quote objects in place, and the same list is then passed to the adapter.
	 */
	private void processQuotes(List<Quote> quotes) {
		for (Quote q : quotes) {
			q.setSubcategotyId(subId);
		}
	}

}

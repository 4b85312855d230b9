/*
 * Refreshes the main quotes of a list of recommended events for RecommendationsActivity.
 * doInBackground sends one GET with an eventNumber parameter per event. onFinish stores the
 * returned events and refreshes the adapter, or finishes the activity when none come back; an
 * error shows a dialog. startUpdate runs at the end of onFinish on both paths.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.RecommendationsActivity;
import com.meldalor.model.RecommendedEvent;
import com.meldalor.model.RecommendedRefreshResponse;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class RecommendedRefreshTask extends BaseTask<RecommendedRefreshResponse> {

	private final RecommendationsActivity activity;
	private final List<RecommendedEvent> events;

	public RecommendedRefreshTask(RecommendationsActivity context, List<RecommendedEvent> events) {
		super(context, true, false, true);
		this.activity = context;
		this.events =events;
	}

	@Override
	protected RecommendedRefreshResponse doInBackground(Void... params) {
		StringBuilder url = new StringBuilder(HttpUtil.getUrl(activity, R.string.show_main_quotes_url));
		for (RecommendedEvent event: events) {
			// The parameter repeats, so events 12 and 15 give "&eventNumber=12&eventNumber=15"; an
			// empty list sends only the base URL.
			url.append("&eventNumber=").append(event.number);
		}
		
		boolean gzipped = activity.getResources().getBoolean(R.bool.gzip);
		RecommendedRefreshResponse response = HttpUtil.doRequest(new HttpGet(url.toString()), RecommendedRefreshResponse.class,
				gzipped);
		return response;

	}

	@Override
	protected void onFinish(RecommendedRefreshResponse response) {
		if (response.getError() == null) {
			activity.setEvents(response.events);
			// setEvents has already stored the list, so an empty result is stored before the
			// screen is closed.
			if(response.events.size() > 0){
				activity.getAdapter().update(response.events);
				activity.getAdapter().notifyDataSetChanged();
			}else{
				activity.finish();
			}
		} else {
			ErrorDialogUtil.showError(activity, activity.getString(R.string.bet_error_title), response.getError().getMessage(),
					false);
		}
		activity.startUpdate();
	}
}

/*
 * Loads the list of soon-live events by HTTP GET and shows it in the LiveSoonActivity list. The
 * first run that has events creates the adapter and stores it on the activity; later runs refill
 * that same adapter. Each run then restarts the activity's update cycle.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.LiveSoonActivity;
import com.meldalor.adapter.LiveSoonAdapter;
import com.meldalor.model.LiveSoonEvent;
import com.meldalor.model.LiveSoonResponse;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class LiveSoonTask extends BaseTask<LiveSoonResponse> {

	private final LiveSoonActivity activity;

	public LiveSoonTask(LiveSoonActivity context, boolean updateTask) {
		super(context, true, true, updateTask);
		this.activity = context;
	}

	@Override
	protected void onFinish(LiveSoonResponse result) {
		// result is dereferenced without a check, so doRequest must return a non-null response.
		activity.setUpdatePeriod(result.update);
		List<LiveSoonEvent> events = result.events;
		if (events != null && events.size() > 0) {
			activity.hideEmptyListView();
			// activity.adapter is the shared state between runs: it is set here once and then
			// reused by each later result.
			if (activity.adapter == null) {
				LiveSoonAdapter adapter = new LiveSoonAdapter(activity, events);
				activity.adapter = adapter;
				activity.getListView().setAdapter(adapter);
				activity.getListView().startLayoutAnimation();
			} else {
				// An update run refills the adapter of the first run that had events.
				activity.adapter.setEvents(events);
				activity.adapter.notifyDataSetChanged();
			}
		} else {
			// An empty or null list shows the empty view but keeps any existing adapter and its
			// old events.
			activity.showEmptyListView();
		}
		// The update cycle restarts on both branches.
		activity.startUpdate();
	}

	@Override
	protected LiveSoonResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(activity, R.string.live_soon_url);
		LiveSoonResponse result = HttpUtil.doRequest(new HttpGet(url), LiveSoonResponse.class, activity
				.getResources().getBoolean(R.bool.gzip));
		return result;
	}

}

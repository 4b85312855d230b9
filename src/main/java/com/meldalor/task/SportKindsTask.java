/*
 * Loads the sport kinds of a line type into a BaseEntityActivity list. On update runs with an
 * existing adapter, the adapter is emptied, refilled, its filter reloaded and the time filter
 * reapplied; otherwise a new time-filtered adapter is installed with a layout animation. A null or
 * empty list shows the empty view. The update period is taken from the response first, and checks
 * are cleared before startUpdate on every path.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.BaseEntityActivity;
import com.meldalor.adapter.SportKindsAdapter;
import com.meldalor.model.LineType;
import com.meldalor.model.SportKind;
import com.meldalor.model.SportKindsResponse;
import com.meldalor.util.HttpUtil;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class SportKindsTask extends BaseTask<SportKindsResponse> {

	private final BaseEntityActivity context;
	private final LineType lineType;
	/**
	 * Time window given to filterByTime on both the refill path and the new-adapter path.
	 */
	private final int minutes;

	public SportKindsTask(BaseEntityActivity context, LineType lineType, boolean updateContentTask, int minutes) {
		super(context, true, true, updateContentTask);
		this.lineType = lineType;
		this.context = context;
		this.minutes = minutes;
	}

	@Override
	protected void onFinish(SportKindsResponse response) {
		context.setUpdatePeriod(response.getUpdate());

		List<SportKind> sportKinds = response.getSportKinds();
		if (sportKinds != null && sportKinds.size() > 0) {
			context.hideEmptyListView();

			if (isUpdateContentTask() && context.getListAdapter() != null) {
				SportKindsAdapter adapter = (SportKindsAdapter) context.getListAdapter();
				adapter.clear();
				for(SportKind sk : sportKinds){
					adapter.add(sk);
				}
				// Only the refill path calls loadFilter, before the time filter and the notify.
				adapter.loadFilter();
				adapter.filterByTime(minutes);
				adapter.notifyDataSetChanged();
			} else {
				SportKindsAdapter adapter = new SportKindsAdapter(context, sportKinds);
				adapter.filterByTime(minutes);
				context.setListAdapter(adapter);
				context.getListView().startLayoutAnimation();
			}
		} else {
			context.showEmptyListView();
		}
		context.clearChecked();
		context.startUpdate();
	}

	@Override
	protected SportKindsResponse doInBackground(Void... param) {
		String lineUrl = HttpUtil.getUrl(context, R.string.sport_kinds_url);
		StringBuilder sb = new StringBuilder(lineUrl);
		// The request carries only the line type.
		sb.append("&lineType=").append(lineType.getName());
		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		SportKindsResponse sportKindsResponse = HttpUtil.doRequest(new HttpGet(sb.toString()), SportKindsResponse.class, gzipped);
		return sportKindsResponse;
	}
}

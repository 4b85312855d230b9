/*
 * Loads the sports of the chosen sport kinds and line type into sections of a
 * SeparatedFilterableListAdapter, one section per run of equal sport kind. Update runs clear and
 * reuse the existing adapter; other runs create one and install it with a layout animation. A null
 * or empty list shows the empty view, and checks are cleared before startUpdate on every path.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.BaseEntityActivity;
import com.meldalor.adapter.EntityAdapter;
import com.meldalor.adapter.SeparatedFilterableListAdapter;
import com.meldalor.model.LineType;
import com.meldalor.model.Sport;
import com.meldalor.model.SportsResponse;
import com.meldalor.util.HttpUtil;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class SportsTask extends BaseTask<SportsResponse> {

	private final BaseEntityActivity context;
	/**
	 * Each id is sent as a repeated skIds parameter.
	 */
	private final int[] sportKinds;
	private final LineType lineType;
	private int minutes;

	public SportsTask(BaseEntityActivity context, int[] sportKinds, LineType lineType, boolean updateTask, int minutes) {
		super(context, true, true, updateTask);
		this.context = context;
		this.sportKinds = sportKinds;
		this.lineType = lineType;
		this.minutes = minutes;
	}

	@Override
	protected void onFinish(SportsResponse sportsResponse) {
		context.setUpdatePeriod(sportsResponse.getUpdate());
		List<Sport> sports = sportsResponse.getSports();
		if (sports != null && sports.size() > 0) {
			context.hideEmptyListView();

			SeparatedFilterableListAdapter listAdapter;
			if (isUpdateContentTask() && context.getListAdapter() != null) {
				listAdapter = (SeparatedFilterableListAdapter) context.getListAdapter();
				listAdapter.clear();
			} else {
				listAdapter = new SeparatedFilterableListAdapter(context);
			}

			// sports arrive grouped by sport kind; each group becomes a section
			String section = sports.get(0).getSportKind();
			List<Sport> sectionList = new LinkedList<Sport>();
			int startPosition = 0;

			for (int i = 0; i < sports.size(); i++) {
				Sport sport = sports.get(i);
				if (section.equals(sport.getSportKind())) {
					sectionList.add(sport);
				} else {
					listAdapter.addSection(section, new EntityAdapter<Sport>(context, sectionList, startPosition));
					// startPosition is the overall index of each section's first sport, handed to
					// EntityAdapter.
					startPosition += sectionList.size();
					sectionList = new LinkedList<Sport>();
					sectionList.add(sport);
					section = sport.getSportKind();
				}
				// The last sport closes the open section; without this, the final group would
				// never be added. A single sport gives one section at 0.
				if (i == sports.size() - 1) {
					listAdapter.addSection(section, new EntityAdapter<Sport>(context, sectionList, startPosition));
					startPosition += sectionList.size();
				}
			}
			listAdapter.loadFilter();
			// A new adapter is installed and animated; update runs only notify the reused
			// adapter.
			if (context.getListAdapter() != listAdapter) {
				context.setListAdapter(listAdapter);
				context.getListView().startLayoutAnimation();
			} else {
				listAdapter.notifyDataSetChanged();
			}
			// The time filter is applied after the adapter is installed or notified.
			listAdapter.filterByTime(minutes); 
		} else{
			context.showEmptyListView();
		}
		context.clearChecked();
		context.startUpdate();
	}

	@Override
	protected SportsResponse doInBackground(Void... params) {
		StringBuilder url = new StringBuilder(HttpUtil.getUrl(context, R.string.show_sports_url));
		url.append("&lineType=").append(lineType.getName());
		for (int id : sportKinds) {
			url.append("&skIds=").append(id);
		}

		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		SportsResponse response = HttpUtil.doRequest(new HttpGet(url.toString()), SportsResponse.class, gzipped);
		return response;
	}

}

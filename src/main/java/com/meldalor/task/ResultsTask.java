/*
 * Loads event results, keeps only top-level events with a second team, hides the filter views of
 * sport kinds left without results, and installs a ResultsAdapter on the list. It relies on two
 * static maps in ResultsActivity: sportKinds from filter view id to sport kind id, and delimiters
 * from sport kind id to delimiter view id.
 */
package com.meldalor.task;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.ResultsActivity;
import com.meldalor.adapter.ResultsAdapter;
import com.meldalor.model.ResultEvent;
import com.meldalor.model.ResultsResponse;
import com.meldalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public class ResultsTask extends BaseTask<ResultsResponse>{

	private final Activity context;
	private final ListView list;
	
	public ResultsTask(Activity context, ListView list, boolean finishActivity, boolean checkForError, boolean updateContent) {
		super(context, finishActivity, checkForError, updateContent);
		this.context = context;
		this.list = list;
	}
	
	// maps each specific sport kind to its filter view and delimiter view
	private Map<Integer, List<Integer>> generateToDelete(){
		Map<Integer, List<Integer>> toDelete = new HashMap<Integer, List<Integer>>();
		for (Integer viewId : ResultsActivity.sportKinds.keySet()) {
			int skId = ResultsActivity.sportKinds.get(viewId);
			if(skId != ResultsAdapter.ALL && skId != ResultsAdapter.OTHER){
				List<Integer> list = new ArrayList<Integer>();
				list.add(viewId);
				list.add(ResultsActivity.delimiters.get(skId));
				toDelete.put(skId, list);
			}
		}
		return toDelete;
	}

	@Override
	protected void onFinish(ResultsResponse resultsResponse) {
		// A null event list changes nothing and sets no adapter.
		if (resultsResponse.getEvents() != null) {

			Iterator<ResultEvent> iterator = resultsResponse.getEvents().iterator();

			Map<Integer, List<Integer>> toDelete = generateToDelete();
		
			while (iterator.hasNext()) {
				ResultEvent event = iterator.next();
				// Rows are removed from the response's own list, the same list later given to the
				// adapter. Child events and top-level events without team 2 are dropped.
				if (event.getParent() == null || event.getParent() == 0) {
					if (event.getTeam2() == null) {
						iterator.remove();
						continue;
					}
					// A kept event removes its sport kind, so the kinds left in toDelete are those
					// with no results.
					if(toDelete.containsKey(event.getSportKind())){
						toDelete.remove(event.getSportKind());
					}
				} else {
					iterator.remove();
				}
			}
			
			// hide filters of sport kinds without results
			for (List<Integer> skIdList : toDelete.values()) {
				for (Integer viewId : skIdList) {
					context.findViewById(viewId).setVisibility(View.GONE);
				}				
			}

			list.setAdapter(new ResultsAdapter(context, resultsResponse.getEvents()));
		}
	}

	@Override
	protected ResultsResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(context, R.string.show_results_url);
		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);
		ResultsResponse response = HttpUtil.doRequest(new HttpGet(url), ResultsResponse.class, gzipped);
		return response;
	}

}

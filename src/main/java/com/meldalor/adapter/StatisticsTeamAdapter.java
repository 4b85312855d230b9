/*
 * Shows a column of numbered team names, one per position. Each row's minimum line count comes
 * from rowHeights, so a row can be made taller than its text needs.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Team;

import java.util.List;

public class StatisticsTeamAdapter extends BaseAdapter {

	private final Activity context;

	private final List<Team> teams;

	private final int[] rowHeights;

	public static class ViewHolder {
		public TextView teamNameView;
	}

	public StatisticsTeamAdapter(Activity context, List<Team> teams, int[] rowHeights) {
		super();
		this.context = context;
		this.teams = teams;
		this.rowHeights = rowHeights;
	}

	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public Team getItem(int position) {
		return teams.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change if the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = context.getLayoutInflater().inflate(R.layout.stat_chess_team_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.teamNameView = (TextView) view.findViewById(R.id.team_name);
			view.setTag(viewHolder);
		} else {
			view = convertView;
		}

		final ViewHolder viewHolder = (ViewHolder) view.getTag();
		final Team team = getItem(position);
		// The rank is position + 1: position 0 with a team named "Alpha" shows "1. Alpha". %d is
		// formatted in the default locale.
		viewHolder.teamNameView.setText(String.format("%d. %s", position + 1, team.getName()));
		// Reapplied on every bind, because recycled views keep the previous row's value.
		// rowHeights needs an entry for every position.
		viewHolder.teamNameView.setMinLines(rowHeights[position]);
		return view;
	}
}

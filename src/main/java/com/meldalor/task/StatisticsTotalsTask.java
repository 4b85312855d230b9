/*
 * Loads per-team totals for a championship and sport kind as three lists: total, home and away. It
 * shows the total list first beside a team list. doInBackground fetches the response and computes
 * text widths for each list into columnWidths. onFinish then gives the three lists, the widths and
 * the row heights to the activity, builds both adapters and starts their animations. Nothing is
 * shown unless all three lists are present and non-empty.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsTotalsActivity;
import com.meldalor.adapter.StatisticsTeamAdapter;
import com.meldalor.adapter.StatisticsTotalsAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.SportKind;
import com.meldalor.model.StatisticsTotalsResponse;
import com.meldalor.model.StatisticsTotalsRow;
import com.meldalor.model.Team;
import com.meldalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsTotalsTask extends BaseTask<StatisticsTotalsResponse> {

	private final StatisticsTotalsActivity activity;
	private final Championship championship;
	private final SportKind sportKind;
	/**
	 * Index 0 holds the total widths, 1 the home widths and 2 the away widths. It stays null
	 * unless the server sent all three lists.
	 */
	private int[][] columnWidths;
	private final double totals;

	public StatisticsTotalsTask(StatisticsTotalsActivity activity,
			Championship champ, SportKind sportKind, double totals) {
		super(activity, true, true, false);
		this.activity = activity;
		this.championship = champ;
		this.sportKind = sportKind;
		this.totals = totals;
	}

	@Override
	protected void onFinish(StatisticsTotalsResponse response) {
		List<StatisticsTotalsRow> homeRows = response.homeRows;
		List<StatisticsTotalsRow> awayRows = response.awayRows;
		List<StatisticsTotalsRow> totalRows = response.totalRows;
		// The size checks matter because onFinish reads columnWidths[0], which is only filled when
		// all three lists came back non-null.
		if (homeRows != null && awayRows != null && totalRows != null
				&& homeRows.size() > 0 && awayRows.size() > 0
				&& totalRows.size() > 0) {
			List<Team> teams = new ArrayList<Team>(homeRows.size());
			// Teams come from the total rows, the list shown first, so team names line up with the
			// totals adapter.
			for (StatisticsTotalsRow row : totalRows) {
				teams.add(row.team);
			}
			int[] rowHeights = new int[teams.size()];
			Arrays.fill(rowHeights, 2);
			// The same rowHeights array object goes to the activity and to both adapters below.
			activity.rowHeights = rowHeights;
			// set settings to activity
			activity.columnWidths = this.columnWidths;
			activity.homeRows = homeRows;
			activity.awayRows = awayRows;
			activity.totalRows = totalRows;
			StatisticsTeamAdapter teamAdapter = new StatisticsTeamAdapter(
					activity, teams, rowHeights);
			StatisticsTotalsAdapter totalsAdapter = new StatisticsTotalsAdapter(
					activity, totalRows, rowHeights, this.columnWidths[0]);
			activity.initTableHeaders(0);
			activity.getTeamListView().setAdapter(teamAdapter);
			activity.getTeamListView().startLayoutAnimation();
			activity.getTableListView().setAdapter(totalsAdapter);
			activity.getTableListView().startLayoutAnimation();
		}
	}

	@Override
	protected StatisticsTotalsResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(activity, R.string.stat_get_totals_url);
		StringBuilder sb = new StringBuilder(url);
		sb.append("&champId=").append(championship.getId());
		sb.append("&sportKind=").append(sportKind.getId());
		boolean acceptGzip = activity.getResources().getBoolean(R.bool.gzip);
		StatisticsTotalsResponse response = HttpUtil
				.doRequest(new HttpGet(sb.toString()),
						StatisticsTotalsResponse.class, acceptGzip);
		if (response.homeRows != null && response.awayRows != null
				&& response.totalRows != null) {
			int[] fw_total = calculateFieldWidths(response.totalRows);
			int[] fw_home = calculateFieldWidths(response.homeRows);
			int[] fw_away = calculateFieldWidths(response.awayRows);
			// The inner arrays allocated here are replaced straight away by the three computed
			// arrays.
			this.columnWidths = new int[3][fw_total.length];
			this.columnWidths[0] = fw_total;
			this.columnWidths[1] = fw_home;
			this.columnWidths[2] = fw_away;
		}
		return response;
	}

	/**
	 * Returns six widths in this order: games count, average, greater, less, even, uneven. Each is
	 * the longest string length over all rows. For example, game counts "8" and "12" give 2. The
	 * average is measured by its display text from getAverageRepr.
	 */
	private int[] calculateFieldWidths(List<StatisticsTotalsRow> rows) {
		int gamesCount = 0;
		int average = 0;
		int gt = 0;
		int lt = 0;
		int even = 0;
		int uneven = 0;
		int l;
		for (StatisticsTotalsRow row : rows) {
			l = row.gamesCount.length();
			if (l > gamesCount) {
				gamesCount = l;
			}
			l = row.getAverageRepr().length();
			if (l > average) {
				average = l;
			}
			l = row.gt.length();
			if (l > gt) {
				gt = l;
			}
			l = row.lt.length();
			if (l > lt) {
				lt = l;
			}
			l = row.even.length();
			if (l > even) {
				even = l;
			}
			l = row.uneven.length();
			if (l > uneven) {
				uneven = l;
			}
		}
		return new int[] { gamesCount, average, gt, lt, even, uneven };
	}

}

/*
 * Loads a championship's statistics table for one sport kind and shows it in two side-by-side
 * lists. doInBackground runs first: it builds a GET URL from champId and sportKind, fetches a
 * StatisticsTableResponse, and measures the longest text in each column. onFinish runs next. It
 * hands the rows and widths to the activity, fills the team list and the table list with adapters,
 * and starts their layout animations. The widths are shared between the two steps through the
 * fieldWidths field, so onFinish relies on doInBackground having filled it.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.StatisticsTableActivity;
import com.meldalor.adapter.StatisticsTableAdapter;
import com.meldalor.adapter.StatisticsTeamAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.SportKind;
import com.meldalor.model.StatisticsTableResponse;
import com.meldalor.model.StatisticsTableRow;
import com.meldalor.model.StatisticsTableSportKind;
import com.meldalor.model.Team;
import com.meldalor.util.HttpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class StatisticsTableTask extends BaseTask<StatisticsTableResponse> {

	private final StatisticsTableActivity activity;
	private final Championship championship;
	private final SportKind sportKind;
	/**
	 * Three groups of eight character counts from calculateFieldWidths: total, then h-prefixed,
	 * then g-prefixed columns. It stays null when the server sends no rows, which is why onFinish
	 * reads it only after checking that rows exist.
	 */
	private int[][] fieldWidths;
	private final StatisticsTableSportKind tableSportKind;

	public StatisticsTableTask(StatisticsTableActivity activity,
			Championship champ, SportKind sk, StatisticsTableSportKind tableSportKind) {
		super(activity, true, true, false);
		this.activity = activity;
		this.championship = champ;
		this.sportKind = sk;
		this.tableSportKind = tableSportKind;
	}

	@Override
	protected void onFinish(StatisticsTableResponse tableResponse) {
		// Nothing is shown or handed to the activity when rows are missing or empty, so the screen
		// keeps its previous contents.
		if (tableResponse.getRows() != null && tableResponse.getRows().size() > 0) {
			// set state to activity
			activity.fieldWidths = this.fieldWidths;
			activity.rows = tableResponse.getRows();
			// Header cells are sized from the first width group (the total columns), matching the
			// widths the table adapter gets below.
			activity.initHeaderWidths(this.fieldWidths[0]);
			// create first list adapter.
			List<Team> teams = new ArrayList<Team>(
					tableResponse.getRows().size());
			for (StatisticsTableRow row : tableResponse.getRows()) {
				teams.add(row.team);
			}
			int[] rowHeights = new int[teams.size()];
			// Every team line gets the same height value, so the two lists stay the same length
			// and line up.
			Arrays.fill(rowHeights, 2);
			StatisticsTeamAdapter teamAdapter = new StatisticsTeamAdapter(
					activity, teams, rowHeights);
			// create table adapter.
			StatisticsTableAdapter tableAdapter = new StatisticsTableAdapter(
					activity, tableResponse.getRows(), this.fieldWidths, tableSportKind, 0);

			activity.getTeamListView().setAdapter(teamAdapter);
			activity.getTeamListView().startLayoutAnimation();
			activity.getTableListView().setAdapter(tableAdapter);
			activity.getTableListView().startLayoutAnimation();
		}
	}

	@Override
	protected StatisticsTableResponse doInBackground(Void... params) {
		String url = HttpUtil.getUrl(activity, R.string.stat_get_table_url);
		StringBuilder sb = new StringBuilder(url);
		sb.append("&champId=").append(championship.getId());
		sb.append("&sportKind=").append(sportKind.getId());
		boolean acceptGzip = activity.getResources().getBoolean(R.bool.gzip);
		StatisticsTableResponse response = HttpUtil.doRequest(new HttpGet(sb
				.toString()), StatisticsTableResponse.class, acceptGzip);
		// Widths are computed here, off the UI thread, and are only kept in the field for onFinish
		// to read.
		if (response.getRows() != null) {
			this.fieldWidths = calculateFieldWidths(response.getRows());
		}
		return response;
	}

	/**
	 * Keeps, for each of the 24 string columns, the greatest length seen over all rows. Each group
	 * of eight runs in this order: played, won, won-O, draw, lose-O, lose, FA, points. An empty
	 * list returns all zeros.
	 */
	private int[][] calculateFieldWidths(List<StatisticsTableRow> rows) {
		int Pld = 0;
		int W = 0;
		int WO = 0;
		int D = 0;
		int LO = 0;
		int L = 0;
		int FA = 0;
		int Pts = 0;
		int hPld = 0;
		int hW = 0;
		int hWO = 0;
		int hD = 0;
		int hLO = 0;
		int hL = 0;
		int hFA = 0;
		int hPts = 0;
		int gPld = 0;
		int gW = 0;
		int gWO = 0;
		int gD = 0;
		int gLO = 0;
		int gL = 0;
		int gFA = 0;
		int gPts = 0;
		for (StatisticsTableRow row : rows) {
			int l;
			l = row.getTotalPlayed().length();
			if (Pld < l) {
				// Only the total-played width has a floor of 2. For lengths 1, 2 and 3 in turn:
				// the first gives max(1,2)=2, the second is skipped because 2<2 is false, and the
				// third gives 3. If every value is empty the width stays 0.
				Pld = Math.max(l, 2);
			}
			l = row.getTotalWon().length();
			if (W < l) {
				W = l;
			}
			l = row.getTotalWonO().length();
			if (WO < l) {
				WO = l;
			}
			l = row.getTotalDraw().length();
			if (D < l) {
				D = l;
			}
			l = row.getTotalLoseO().length();
			if (LO < l) {
				LO = l;
			}
			l = row.getTotalLose().length();
			if (L < l) {
				L = l;
			}
			l = row.getTotalFA().length();
			if (FA < l) {
				FA = l;
			}
			l = row.getTotalPoints().length();
			if (Pts < l) {
				Pts = l;
			}
			l = row.getHPlayed().length();
			if (hPld < l) {
				hPld = l;
			}
			l = row.getHWon().length();
			if (hW < l) {
				hW = l;
			}
			l = row.getHWonO().length();
			if (hWO < l) {
				hWO = l;
			}
			l = row.getHDraw().length();
			if (hD < l) {
				hD = l;
			}
			l = row.getHLoseO().length();
			if (hLO < l) {
				hLO = l;
			}
			l = row.getHLose().length();
			if (hL < l) {
				hL = l;
			}
			l = row.getHFA().length();
			if (hFA < l) {
				hFA = l;
			}
			l = row.getHPoints().length();
			if (hPts < l) {
				hPts = l;
			}
			l = row.getGPlayed().length();
			if (gPld < l) {
				gPld = l;
			}
			l = row.getGWon().length();
			if (gW < l) {
				gW = l;
			}
			l = row.getGWonO().length();
			if (gWO < l) {
				gWO = l;
			}
			l = row.getGDraw().length();
			if (gD < l) {
				gD = l;
			}
			l = row.getGLoseO().length();
			if (gLO < l) {
				gLO = l;
			}
			l = row.getGLose().length();
			if (gL < l) {
				gL = l;
			}
			l = row.getGFA().length();
			if (gFA < l) {
				gFA = l;
			}
			l = row.getGPoints().length();
			if (gPts < l) {
				gPts = l;
			}
		}
		// Row 0 holds the totals, row 1 the h-prefixed values and row 2 the g-prefixed values. The
		// column order in each row matches the getter order in the loop above.
		return new int[][] { { Pld, W, WO, D, LO, L, FA, Pts },
				{ hPld, hW, hWO, hD, hLO, hL, hFA, hPts },
				{ gPld, gW, gWO, gD, gLO, gL, gFA, gPts } };
	}
}

/*
 * Shows league-table rows with eight columns: played, won, won-o, draw, lose-o, lose, for/against
 * and points. The type field chooses which set of row getters (total, home or away) fills the
 * cells and which row of fieldWidths sizes them. Flags on the StatisticsTableSportKind hide the
 * columns that sport does not use. Widths and visibility are fixed when a row view is inflated,
 * and only the texts change on later binds.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.StatisticsTableRow;
import com.meldalor.model.StatisticsTableSportKind;

import java.util.List;

public class StatisticsTableAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<StatisticsTableRow> rows;
	/**
	 * Indexed as fieldWidths[type][column], with columns in the eight-column order above, in ems.
	 * Values below 2 are raised to 2.
	 */
	private final int[][] fieldWidths;
	/**
	 * One boolean per column; a false flag makes that column GONE.
	 */
	private final StatisticsTableSportKind sportKind;

	/**
	 * Must be TOTAL_TYPE, HOME_TYPE or AWAY_TYPE. getView throws for any other value.
	 */
	private int type;

	/**
	 * These values also serve as the first index into fieldWidths.
	 */
	public static final int TOTAL_TYPE = 0;

	public static final int HOME_TYPE = 1;

	public static final int AWAY_TYPE = 2;

	public static class ViewHolder {

		public TextView playedView;

		public TextView wonView;

		public TextView wonOView;

		public TextView drawView;

		public TextView loseOView;

		public TextView loseView;

		public TextView faView;

		public TextView pointsView;

	}

	public StatisticsTableAdapter(Activity activity, List<StatisticsTableRow> rows, int[][] fieldWidths, StatisticsTableSportKind sportKind, int type) {
		this.activity = activity;
		this.rows = rows;
		this.fieldWidths = fieldWidths;
		this.sportKind = sportKind;
		this.type = type;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public StatisticsTableRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// sportKind and type are the same for every row of this adapter, so width and visibility
		// settings made here stay valid when the view is recycled.
		if (convertView == null) {
			row = activity.getLayoutInflater().inflate(R.layout.stat_table_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.playedView = (TextView) row.findViewById(R.id.played);
			viewHolder.wonView = (TextView) row.findViewById(R.id.won);
			viewHolder.wonOView = (TextView) row.findViewById(R.id.won_o);
			viewHolder.drawView = (TextView) row.findViewById(R.id.draw);
			viewHolder.loseOView = (TextView) row.findViewById(R.id.lose_o);
			viewHolder.loseView = (TextView) row.findViewById(R.id.lose);
			viewHolder.faView = (TextView) row.findViewById(R.id.fa);
			viewHolder.pointsView = (TextView) row.findViewById(R.id.points);

			// For example, fieldWidths[type][0] = 0 gives a 2-em column, and 4 gives 4 ems.
			viewHolder.playedView.setMinEms(Math.max(fieldWidths[type][0], 2));
			// GONE, unlike INVISIBLE, removes the column from layout so the remaining columns
			// close up.
			if (!sportKind.played) {
				viewHolder.playedView.setVisibility(View.GONE);
			}

			viewHolder.wonView.setMinEms(Math.max(fieldWidths[type][1], 2));
			if (!sportKind.won) {
				viewHolder.wonView.setVisibility(View.GONE);
			}

			viewHolder.wonOView.setMinEms(Math.max(fieldWidths[type][2], 2));
			if (!sportKind.wo) {
				viewHolder.wonOView.setVisibility(View.GONE);
			}

			viewHolder.drawView.setMinEms(Math.max(fieldWidths[type][3], 2));
			if (!sportKind.draw) {
				viewHolder.drawView.setVisibility(View.GONE);
			}

			viewHolder.loseOView.setMinEms(Math.max(fieldWidths[type][4], 2));
			if (!sportKind.lo) {
				viewHolder.loseOView.setVisibility(View.GONE);
			}

			viewHolder.loseView.setMinEms(Math.max(fieldWidths[type][5], 2));
			if (!sportKind.lose) {
				viewHolder.loseView.setVisibility(View.GONE);
			}

			viewHolder.faView.setMinEms(Math.max(fieldWidths[type][6], 2));
			if (!sportKind.fa) {
				viewHolder.faView.setVisibility(View.GONE);
			}

			viewHolder.pointsView.setMinEms(Math.max(fieldWidths[type][7], 2));
			if (!sportKind.points) {
				viewHolder.pointsView.setVisibility(View.GONE);
			}

			row.setTag(viewHolder);
		} else {
			row = convertView;
		}

		final StatisticsTableRow item = getItem(position);
		final ViewHolder viewHolder = (ViewHolder) row.getTag();
		final String playedText;
		final String wonText;
		final String wonOText;
		final String drawText;
		final String loseOText;
		final String loseText;
		final String faText;
		final String pointsText;
		// TOTAL_TYPE uses the getTotal* getters, HOME_TYPE the getH* getters and AWAY_TYPE the
		// getG* getters. All eight texts must be assigned before use, which is why default throws.
		switch (type) {
			case TOTAL_TYPE:
				playedText = item.getTotalPlayed();
				wonText = item.getTotalWon();
				wonOText = item.getTotalWonO();
				drawText = item.getTotalDraw();
				loseOText = item.getTotalLoseO();
				loseText = item.getTotalLose();
				faText = item.getTotalFA();
				pointsText = item.getTotalPoints();
				break;
			case HOME_TYPE:
				playedText = item.getHPlayed();
				wonText = item.getHWon();
				wonOText = item.getHWonO();
				drawText = item.getHDraw();
				loseOText = item.getHLoseO();
				loseText = item.getHLose();
				faText = item.getHFA();
				pointsText = item.getHPoints();
				break;
			case AWAY_TYPE:
				playedText = item.getGPlayed();
				wonText = item.getGWon();
				wonOText = item.getGWonO();
				drawText = item.getGDraw();
				loseOText = item.getGLoseO();
				loseText = item.getGLose();
				faText = item.getGFA();
				pointsText = item.getGPoints();
				break;
			default:
				throw new IllegalStateException("Not such type");
		}

		// Texts are set even for hidden columns; a GONE view simply does not show them.
		viewHolder.playedView.setText(playedText);
		viewHolder.wonView.setText(wonText);
		viewHolder.wonOView.setText(wonOText);
		viewHolder.drawView.setText(drawText);
		viewHolder.loseOView.setText(loseOText);
		viewHolder.loseView.setText(loseText);
		viewHolder.faView.setText(faText);
		viewHolder.pointsView.setText(pointsText);

		return row;
	}

}

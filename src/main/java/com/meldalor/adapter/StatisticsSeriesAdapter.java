/*
 * Renders rows of series statistics, one StatisticsSeriesRow per position, as eleven text columns.
 * Column minimum widths in ems come from columnWidths and are set once when a row view is
 * inflated. Minimum line counts come from rowHeights by position and are reset on every bind. A
 * count equal to the string "0" is shown as an empty cell.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.StatisticsSeriesRow;

import java.util.List;

public class StatisticsSeriesAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<StatisticsSeriesRow> rows;
	/**
	 * Minimum line count per position. It needs at least getCount() entries, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final int[] rowHeights;
	/**
	 * Eleven minimum widths in ems, in column order: win, draw, lose, win/draw, win/lose,
	 * draw/lose, then the five total columns. Values below 2 are raised to 2.
	 */
	private final int[] columnWidths;

	/**
	 * Caches the eleven column views on the row's tag so binding skips findViewById.
	 */
	public static class ViewHolder {

		public TextView winView;

		public TextView drawView;

		public TextView loseView;

		public TextView winDrawView;

		public TextView winLoseView;

		public TextView drawLoseView;

		public TextView totalGtView;

		public TextView totalEqView;

		public TextView totalLtView;

		public TextView totalEvenView;

		public TextView totalUnevenView;

	}

	public StatisticsSeriesAdapter(Activity activity, List<StatisticsSeriesRow> rows, int[] rowHeights, int[] columnWidths) {
		this.activity = activity;
		this.rows = rows;
		this.rowHeights = rowHeights;
		this.columnWidths = columnWidths;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public StatisticsSeriesRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		// Widths are identical for every row, so they are applied only when the view is created. A
		// recycled row already has them.
		if (convertView == null) {
			row = activity.getLayoutInflater().inflate(R.layout.stat_series_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.winView = (TextView) row.findViewById(R.id.win);
			// For example, columnWidths[0] = 1 gives 2 ems, while 5 gives 5 ems.
			viewHolder.winView.setMinEms(Math.max(columnWidths[0], 2));
			viewHolder.drawView = (TextView) row.findViewById(R.id.draw);
			viewHolder.drawView.setMinEms(Math.max(columnWidths[1], 2));
			viewHolder.loseView = (TextView) row.findViewById(R.id.lose);
			viewHolder.loseView.setMinEms(Math.max(columnWidths[2], 2));
			viewHolder.winDrawView = (TextView) row.findViewById(R.id.win_draw);
			viewHolder.winDrawView.setMinEms(Math.max(columnWidths[3], 2));
			viewHolder.winLoseView = (TextView) row.findViewById(R.id.win_lose);
			viewHolder.winLoseView.setMinEms(Math.max(columnWidths[4], 2));
			viewHolder.drawLoseView = (TextView) row.findViewById(R.id.draw_lose);
			viewHolder.drawLoseView.setMinEms(Math.max(columnWidths[5], 2));
			viewHolder.totalGtView = (TextView) row.findViewById(R.id.total_gt);
			viewHolder.totalGtView.setMinEms(Math.max(columnWidths[6], 2));
			viewHolder.totalEqView = (TextView) row.findViewById(R.id.total_eq);
			viewHolder.totalEqView.setMinEms(Math.max(columnWidths[7], 2));
			viewHolder.totalLtView = (TextView) row.findViewById(R.id.total_lt);
			viewHolder.totalLtView.setMinEms(Math.max(columnWidths[8], 2));
			viewHolder.totalEvenView = (TextView) row.findViewById(R.id.total_even);
			viewHolder.totalEvenView.setMinEms(Math.max(columnWidths[9], 2));
			viewHolder.totalUnevenView = (TextView) row.findViewById(R.id.total_uneven);
			viewHolder.totalUnevenView.setMinEms(Math.max(columnWidths[10], 2));
			row.setTag(viewHolder);
		} else {
			row = convertView;
		}

		// Heights depend on position, so they are reapplied here. A recycled view may still hold
		// another row's minimum line count.
		final ViewHolder holder = (ViewHolder) row.getTag();
		final int rowHeight = rowHeights[position];
		holder.winView.setMinLines(rowHeight);
		holder.drawView.setMinLines(rowHeight);
		holder.loseView.setMinLines(rowHeight);
		holder.winDrawView.setMinLines(rowHeight);
		holder.winLoseView.setMinLines(rowHeight);
		holder.drawLoseView.setMinLines(rowHeight);
		holder.totalGtView.setMinLines(rowHeight);
		holder.totalEqView.setMinLines(rowHeight);
		holder.totalLtView.setMinLines(rowHeight);
		holder.totalEvenView.setMinLines(rowHeight);
		holder.totalUnevenView.setMinLines(rowHeight);
		final StatisticsSeriesRow item = getItem(position);
		// Only the exact string "0" is blanked, so "00" or " 0" would still show. Each field must
		// be non-null, or equals throws NullPointerException.
		holder.winView.setText(item.win.equals("0") ? "" : item.win);
		holder.drawView.setText(item.draw.equals("0") ? "" : item.draw);
		holder.loseView.setText(item.lose.equals("0") ? "" : item.lose);
		holder.winDrawView.setText(item.winDraw.equals("0") ? "" : item.winDraw);
		holder.winLoseView.setText(item.winLose.equals("0") ? "" : item.winLose);
		holder.drawLoseView.setText(item.drawLose.equals("0") ? "" : item.drawLose);
		holder.totalGtView.setText(item.totalGt.equals("0") ? "" : item.totalGt);
		holder.totalEqView.setText(item.totalEq.equals("0") ? "" : item.totalEq);
		holder.totalLtView.setText(item.totalLt.equals("0") ? "" : item.totalLt);
		holder.totalEvenView.setText(item.totalEven.equals("0") ? "" : item.totalEven);
		holder.totalUnevenView.setText(item.totalUneven.equals("0") ? "" : item.totalUneven);

		return row;
	}

}

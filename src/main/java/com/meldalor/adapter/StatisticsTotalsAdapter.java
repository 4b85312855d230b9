/*
 * Renders totals rows of six columns: games count, average, greater, less, even and uneven. Column
 * widths from columnWidths are set once per inflated view, and minimum line counts from rowHeights
 * are reset by position on every bind. The average is shown through the row's getAverageRepr
 * rather than a raw field.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.StatisticsTotalsRow;

import java.util.List;

public class StatisticsTotalsAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<StatisticsTotalsRow> rows;
	private final int[] rowHeights;
	/**
	 * Six widths in ems, in column order. Unlike the table and series adapters, these are applied
	 * as given, with no minimum of 2.
	 */
	private final int[] columnWidths;

	public static class ViewHolder {
		public TextView gamesCountView;

		public TextView averageView;

		public TextView gtView;

		public TextView ltView;

		public TextView evenView;

		public TextView unevenView;
	}

	public StatisticsTotalsAdapter(Activity activity, List<StatisticsTotalsRow> rows, int[] rowHeights, int[] columnWidths) {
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
	public StatisticsTotalsRow getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		if (convertView == null) {
			row = activity.getLayoutInflater().inflate(R.layout.stat_totals_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.gamesCountView = (TextView) row.findViewById(R.id.games_count);
			// Widths are the same for all rows, so they are applied only when the view is first
			// created.
			viewHolder.gamesCountView.setMinEms(columnWidths[0]);
			viewHolder.averageView = (TextView) row.findViewById(R.id.average);
			viewHolder.averageView.setMinEms(columnWidths[1]);
			viewHolder.gtView = (TextView) row.findViewById(R.id.gt);
			viewHolder.gtView.setMinEms(columnWidths[2]);
			viewHolder.ltView = (TextView) row.findViewById(R.id.lt);
			viewHolder.ltView.setMinEms(columnWidths[3]);
			viewHolder.evenView = (TextView) row.findViewById(R.id.even);
			viewHolder.evenView.setMinEms(columnWidths[4]);
			viewHolder.unevenView = (TextView) row.findViewById(R.id.uneven);
			viewHolder.unevenView.setMinEms(columnWidths[5]);
			row.setTag(viewHolder);
		} else {
			row = convertView;
		}

		final ViewHolder holder = (ViewHolder) row.getTag();
		// Heights vary by position and are reset on every bind so a recycled view does not keep
		// another row's height.
		final int rowHeight = rowHeights[position];
		holder.gamesCountView.setMinLines(rowHeight);
		holder.averageView.setMinLines(rowHeight);
		holder.gtView.setMinLines(rowHeight);
		holder.ltView.setMinLines(rowHeight);
		holder.evenView.setMinLines(rowHeight);
		holder.unevenView.setMinLines(rowHeight);
		final StatisticsTotalsRow item = getItem(position);
		holder.gamesCountView.setText(item.gamesCount);
		// The average is the only cell formatted by the row object; the other cells use its string
		// fields directly.
		holder.averageView.setText(item.getAverageRepr());
		holder.gtView.setText(item.gt);
		holder.ltView.setText(item.lt);
		holder.evenView.setText(item.even);
		holder.unevenView.setText(item.uneven);
		return row;
	}
}

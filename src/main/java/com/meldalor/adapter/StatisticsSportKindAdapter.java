/*
 * Lists sport kinds, each with an icon chosen by its id and its name. A LineItemViewHolder on the
 * view's tag keeps the title view plus the current entity and position. The item id is the sport
 * kind's own id rather than the list position.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.SportKind;
import com.meldalor.util.LineItemViewHolder;

import java.util.List;

public class StatisticsSportKindAdapter extends BaseAdapter {

	private final Activity context;

	private final List<SportKind> items;

	public StatisticsSportKindAdapter(Activity context, List<SportKind> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public SportKind getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// Returning the sport kind id means item-click callbacks receive that id directly.
		return getItem(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		final TextView titleView;
		final LineItemViewHolder viewHolder;
		final SportKind item = getItem(position);
		if (convertView == null) {
			view = context.getLayoutInflater().inflate(R.layout.stat_sportkind_list_item, null);
			final TextView itemTextView = (TextView) view.findViewById(R.id.sport_kind_text);
			titleView = itemTextView;
			viewHolder = new LineItemViewHolder();
			viewHolder.setText(itemTextView);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			// A recycled view gets its title view from the holder. The icon view is still looked
			// up with findViewById on every bind.
			viewHolder = (LineItemViewHolder) view.getTag();
			titleView = viewHolder.getText();
		}

		// Entity and position are rewritten on each bind, so the tag always describes the row
		// currently shown, not the one the view was created for.
		viewHolder.setEntity(item);
		viewHolder.setPosition(position);
		final ImageView itemImageView = (ImageView) view.findViewById(R.id.sport_kind_icon);
		itemImageView.setImageResource(SportKind.getIconById(item.getId()));
		titleView.setText(item.getName());
		return view;
	}
}

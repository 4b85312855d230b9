/*
 * Lists events for subscription, each showing a sport icon, a title built by
 * EventUtil.prepareTitle, and a checkbox reflecting the event's checked flag. The Event is stored
 * as the checkbox's tag, so code holding the checkbox can reach its event through getTag. Views
 * are recycled, but the child views are looked up again on every bind.
 */
package com.meldalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Event;
import com.meldalor.model.SportKind;
import com.meldalor.util.EventUtil;

import java.util.List;

public class SubscriptionAdapter extends BaseAdapter {
	private final Context context;
	private final List<Event> items;

	public SubscriptionAdapter(Context context, List<Event> items) {
		this.context = context;
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The item id is the event id rather than its position.
	 */
	public long getItemId(int position) {
		return items.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		if (convertView == null) {
			// Only a Context is held, so the inflater is taken from the system service instead of
			// from an Activity.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.subscription_item, null);
		} else {
			view = convertView;
		}
		final Event event = (Event) getItem(position);

		final ImageView itemImageView = (ImageView) view.findViewById(R.id.sport_kind_icon);
		final TextView itemTextView = (TextView) view.findViewById(R.id.event_text);
		final CheckBox itemCheckBox = (CheckBox) view.findViewById(R.id.event_checkbox);

		itemImageView.setImageResource(SportKind.getIconById(event.getSportKind()));
		itemTextView.setText(EventUtil.prepareTitle(event));
		// The check state is set from the model on every bind, so a recycled view never shows a
		// previous row's check.
		itemCheckBox.setChecked(event.isChecked());
		// The tag is replaced on each bind so the checkbox always points at the event now shown in
		// its row.
		itemCheckBox.setTag(event);

		return view;
	}
}

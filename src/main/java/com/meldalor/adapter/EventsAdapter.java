/*
 * List adapter for events: each row shows the event name, a blocked icon and grey text for blocked
 * events, an indent margin for events that have a parent, and a checkbox shown only on live lines.
 * Blocked and normal rows are separate view types. The filters return new EventsAdapter instances
 * with the same line type, or null when nothing matches.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.util.LineItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends BaseFilterableAdapter<Event> {
    private final Activity context;
    /**
     * Fixed for the adapter's lifetime and passed on to filtered adapters; it decides whether
     * checkboxes are shown.
     */
    private final LineType lineType;

    public EventsAdapter(Activity context, LineType lineType, List<Event> objects) {
        super(context, objects);
        this.context = context;
        this.lineType = lineType;
    }


    @Override
    public int getItemViewType(int position) {
        // Separate types make the list recycle blocked rows only into blocked rows; the matching
        // count is 2.
        return getItem(position).isBlocked() ? SeparatedFilterableListAdapter.TYPE_ITEM_BLOCKED : SeparatedFilterableListAdapter.TYPE_ITEM_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Event event = getItem(position);
        final View view;
        final TextView tv;
        final CheckBox checkBox;
        LineItemViewHolder holder;
        if (convertView == null) { // если нет, то создаём
            view = context.getLayoutInflater().inflate(R.layout.event_list_item, null); // берем из шаблона
            tv = (TextView) view.findViewById(R.id.event_text);
            checkBox = (CheckBox) view.findViewById(R.id.event_checkbox);

            holder = new LineItemViewHolder();
            holder.setText(tv);
            holder.setCheckbox(checkBox);
            view.setTag(holder);
            checkBox.setTag(holder);
        } else { // если используем существующий элемент(view), получем его декоратор из тэга
            view = convertView;
            holder = (LineItemViewHolder) view.getTag();
            tv = holder.getText();
            checkBox = holder.getCheckbox();
        }

        // Records the raw position, with no offset, unlike EntityAdapter.
        holder.setEntity(event);
        holder.setPosition(position);
        tv.setText(event.getName());

        final View blockedIcon = view.findViewById(R.id.blocked_icon);

        // Colour and icon are set on both branches, so a recycled row never keeps the previous
        // event's blocked look.
        if (event.isBlocked()) {
            tv.setTextColor(Color.GRAY);
            blockedIcon.setVisibility(View.VISIBLE);
        } else {
            tv.setTextColor(Color.WHITE);
            blockedIcon.setVisibility(View.GONE);
        }

        final View margin = view.findViewById(R.id.event_margin);

        // The margin is shown only for events that have a parent.
        if (event.getParent() != null) {
            margin.setVisibility(View.VISIBLE);
        } else {
            margin.setVisibility(View.GONE);
        }

        // Checked state is set even when the box is hidden. Since lineType is the same for every
        // row of an adapter, every row of a non-live adapter is hidden, so nothing here needs to
        // make it visible again.
        checkBox.setChecked(event.isChecked());
        if (lineType != LineType.LIVE) {//checkboxes are shown only in 'Live' Line Type
            checkBox.setVisibility(View.GONE);
        }

        return view;
    }


    @Override
    public BaseFilterableAdapter<Event> filter(String prefix) {
        // Case-insensitive prefix match on toString(); an empty prefix keeps every event.
        List<Event> newList = new ArrayList<Event>();
        final String prefixStr = prefix.toLowerCase();
        Event entity;
        String str;
        for (int i = 0; i < getCount(); i++) {
            entity = getItem(i);
            str = entity.toString().toLowerCase();
            if (str.startsWith(prefixStr)) {
                newList.add(entity);
            }
        }
        // Null when nothing matches; the new adapter keeps this adapter's lineType.
        return newList.size() > 0 ? new EventsAdapter(context, lineType, newList) : null;
    }

    @Override
    public BaseFilterableAdapter<Event> filterByTime(int minutes) {
        // Keeps the events whose getTime() is at or below minutes, with the same null rule.
        List<Event> newList = filterListByTime(minutes);
        return newList.size() > 0 ? new EventsAdapter(context, lineType, newList) : null;
    }
}

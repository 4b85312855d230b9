/*
 * Generic adapter for checkable entities: each row shows the entity's name and checked state. A
 * LineItemViewHolder is stored on both the row and its checkbox, so a handler given either one can
 * reach the entity and its position. Both filters build a new adapter over the matching subset, or
 * return null when nothing matches.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.BaseCheckableEntity;
import com.meldalor.util.LineItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class EntityAdapter<T extends BaseCheckableEntity> extends BaseFilterableAdapter<T> {
    /**
     * Offset added to the position recorded in the holder; with startPosition 10, row 3 records
     * 13. Filtered adapters use the two-argument constructor, so their offset is 0.
     */
    private int startPosition = 0;

    private final Activity context;


    public EntityAdapter(Activity context, List<T> list) {
        super(context, list);
        this.context = context;
    }

    public EntityAdapter(Activity context, List<T> list, int startPosition) {
        this(context, list);
        this.startPosition = startPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T entity = getItem(position);
        final View view;
        LineItemViewHolder holder;
        if (convertView == null) { // если нет, то создаём
            view = context.getLayoutInflater().inflate(R.layout.line_list_item, null); // берем из шаблона
            holder = new LineItemViewHolder();
            holder.setText((TextView) view.findViewById(R.id.item_text_view));
            CheckBox checkbox = (CheckBox) view.findViewById(R.id.item_checkbox);
            holder.setCheckbox(checkbox);

            view.setTag(holder);
            // The checkbox carries the same holder, so a handler that receives only the checkbox
            // can still reach the entity and position.
            checkbox.setTag(holder);
        } else {
            view = convertView;
        }
        // The holder is refreshed on every call, so a recycled row points at the current entity
        // and position.
        holder = (LineItemViewHolder) view.getTag();
        holder.setPosition(startPosition + position);
        holder.setEntity(entity);
        holder.getText().setText(entity.getName());
        holder.getCheckbox().setChecked(entity.isChecked());

        return view;
    }


    @Override
    public int getViewTypeCount() {
        // The count of 2 matches EventsAdapter, which uses both the normal and blocked view types.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return SeparatedFilterableListAdapter.TYPE_ITEM_NORMAL;
    }

    @Override
    public BaseFilterableAdapter filter(String prefix) {
        List<T> newList = new ArrayList<T>();
        // The match is a case-insensitive prefix test on toString(), not on getName(); an empty
        // prefix matches every item.
        final String prefixStr = prefix.toLowerCase();
        T entity;
        String str;
        for (int i = 0; i < getCount(); i++) {
            entity = getItem(i);
            str = entity.toString().toLowerCase();
            if (str.startsWith(prefixStr)) {
                newList.add(entity);
            }
        }
        // Returns null rather than an empty adapter, so callers must check the result.
        return newList.size() > 0 ? new EntityAdapter<T>(context, newList) : null;
    }

    @Override
    public BaseFilterableAdapter<T> filterByTime(int minutes) {
        // Keeps the entities whose getTime() is at or below minutes; the same null rule applies.
        List<T> newList = filterListByTime(minutes);
        return newList.size() > 0 ? new EntityAdapter<T>(context, newList) : null;
    }


}

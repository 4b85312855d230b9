/*
 * Displays toto events as rows with a name, a date, an optional sport label and three checkboxes
 * for outcomes 1, X and 2. The checked states come from each event's selection flags. Each
 * checkbox carries its row's event as a tag, so click handling can find the event, and that tag is
 * refreshed whenever a row is recycled. isAllSelected and getSelectedVariants summarize the
 * choices by scanning the same list that getEvents returns.
 */
package com.meldalor.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.TotoActivity;
import com.meldalor.model.TotoResponse;
import com.meldalor.util.TotoEventViewHolder;

import java.util.List;

public class TotoEventsAdapter extends ArrayAdapter<TotoResponse.TotoEvent> {

  private final TotoActivity context;
  private final List<TotoResponse.TotoEvent> events;

  public TotoEventsAdapter(TotoActivity context, List<TotoResponse.TotoEvent> events) {
    super(context, R.layout.toto_event_item, events);
    this.context = context;

    this.events = events;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TotoResponse.TotoEvent entity = events.get(position);
    View rowView = convertView;
    if (rowView == null) {
      rowView = context.getLayoutInflater().inflate(R.layout.toto_event_item, null);

      TotoEventViewHolder viewHolder = new TotoEventViewHolder();
      viewHolder.setName( (TextView) rowView.findViewById(R.id.toto_event_name) );
      viewHolder.setDate((TextView) rowView.findViewById(R.id.toto_event_date));
      viewHolder.setCheckBox1((CheckBox) rowView.findViewById(R.id.toto_event_item_checkbox_1));
      viewHolder.setCheckBoxX((CheckBox) rowView.findViewById(R.id.toto_event_item_checkbox_x));
      viewHolder.setCheckBox2((CheckBox) rowView.findViewById(R.id.toto_event_item_checkbox_2));
      viewHolder.setSportName((TextView) rowView.findViewById(R.id.toto_event_sport_name));

      // store the holder with the view.
      rowView.setTag(viewHolder);

      // Tags are set in both branches because a recycled row may now show a different event, and a
      // stale tag would point checkbox handling at the wrong event.
      viewHolder.getCheckBox1().setTag(entity);
      viewHolder.getCheckBoxX().setTag(entity);
      viewHolder.getCheckBox2().setTag(entity);
    } else {
      ((TotoEventViewHolder) rowView.getTag()).getCheckBox1().setTag(entity);
      ((TotoEventViewHolder) rowView.getTag()).getCheckBox2().setTag(entity);
      ((TotoEventViewHolder) rowView.getTag()).getCheckBoxX().setTag(entity);
    }

    TotoEventViewHolder holder = (TotoEventViewHolder) rowView.getTag();
    holder.getName().setText(entity.getName());
    holder.getDate().setText(entity.getDate());
    // Checked states are copied from the event on every bind, so a recycled row drops the previous
    // event's ticks.
    holder.getCheckBox1().setChecked(entity.isSelected1());
    holder.getCheckBox2().setChecked(entity.isSelected2());
    holder.getCheckBoxX().setChecked(entity.isSelectedX());

    // When the sport is null or empty, the label is set to GONE so it takes no space in the row.
    if (entity.getSport() != null && !entity.getSport().equals("")) {
      holder.getSportName().setVisibility(View.VISIBLE);
      holder.getSportName().setText(entity.getSport());
    } else {
      holder.getSportName().setVisibility(View.GONE);
    }

    return rowView;
  }


  public boolean isAllSelected() {
    boolean result = true;
    for (TotoResponse.TotoEvent entity : events) {
      // Stops at the first event whose isSelected() is false; an empty list yields true.
      if (!entity.isSelected()) {
        result = false;
        break;
      }
    }
    return result;
  }

  /**
   * Multiplies together the number of outcomes ticked on each event; events with none ticked are
   * skipped rather than zeroing the product. For example, 1 and X on the first event, all three on
   * the second and none on the third gives 2 × 3 = 6. With no ticks at all, the result is 1.
   */
  public int getSelectedVariants() {
    int result = 1;
    int mult;
    boolean changed;
    for (TotoResponse.TotoEvent entity : events) {
      mult = 0;
      changed = false;
      if (entity.isSelected1()) {
        mult++;
        changed = true;
      }
      if (entity.isSelected2()) {
        mult++;
        changed = true;
      }
      if (entity.isSelectedX()) {
        mult++;
        changed = true;
      }
      if (changed) {
        result *= mult;
      }
    }
    return result;
  }


  public List<TotoResponse.TotoEvent> getEvents() {
    return events;
  }
}

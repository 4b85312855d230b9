/*
 * Lists sport kinds as rows with an icon, a name and a checkbox, and it can narrow the list by
 * time. filterByTime takes a snapshot of the full list the first time it runs and then shows
 * either the kinds whose time is at most the given minutes or the whole snapshot. clear() drops
 * the snapshot, and loadFilter re-applies the last minutes given.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.SportKind;
import com.meldalor.util.FilterableByTime;
import com.meldalor.util.LineItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SportKindsAdapter extends BaseAdapter implements FilterableByTime {
	private List<SportKind> sportKinds;
	private Activity context;
	
	/**
	 * Unfiltered list captured on the first filterByTime call and kept until clear().
	 */
	private List<SportKind> origSportKinds;
    private int cachedMinutesFilter = 0;

	private final Object mLock = new Object();

	public SportKindsAdapter(Activity context, List<SportKind> list) {
		this.context = context;
		this.sportKinds = list;
	}

	public int getCount() {
		return sportKinds.size();
	}

	/**
	 * Dropping the snapshot makes the next filter copy whatever is added after this call.
	 */
	public void clear() {
	    sportKinds.clear();
	    origSportKinds = null;
	}

	public void add(SportKind sk) {
	    sportKinds.add(sk);
	}

	public SportKind getItem(int position) {
		return sportKinds.get(position);
	}

	public long getItemId(int position) {
		return sportKinds.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    SportKind sk = getItem(position);
		View rowView;
		TextView nameView;
		CheckBox checkBox;
		// The holder stores the row's views so that recycled rows skip the findViewById lookups.
		LineItemViewHolder vh;

		if (convertView == null) {
			LayoutInflater inflater = context
					.getLayoutInflater();
			rowView = inflater.inflate(R.layout.sport_kinds_list_item,
					null);

			nameView = (TextView) rowView
					.findViewById(R.id.sport_kind_text);
			checkBox = (CheckBox) rowView
					.findViewById(R.id.sport_kind_checkbox);

			vh = new LineItemViewHolder();
			vh.setCheckbox(checkBox);
			vh.setText(nameView);
			
			rowView.setTag(vh);
			// The checkbox shares the row's holder, so code handling the checkbox can reach the
			// bound entity and position.
			checkBox.setTag(vh);
		} else {
			rowView = convertView;
			vh = (LineItemViewHolder) rowView.getTag();
			nameView = vh.getText();
			checkBox = vh.getCheckbox();
		}
		
		// Entity and position are rebound on every call because a recycled row may belong to a
		// different item.
		vh.setEntity(sk);
		vh.setPosition(position);
		
		ImageView icon = (ImageView) rowView.findViewById(R.id.sport_kind_icon);
        icon.setImageResource(SportKind.getIconById(sk.getId()));
		
		nameView.setText(sk.getName());
		checkBox.setChecked(sk.isChecked());

		return rowView;
	}

    @Override
    public void filterByTime(int minutes) {
        cachedMinutesFilter = minutes;
        
        if (origSportKinds == null) {
            synchronized (mLock) {
                origSportKinds = new ArrayList<SportKind>(sportKinds);
            }
        }
        
        // Example: with minutes 30 a kind with time 30 is kept and one with time 45 is dropped; 0
        // or less shows the whole snapshot.
        if (minutes > 0) {
            List<SportKind> newList = new ArrayList<SportKind>();
            
            for (SportKind sk: origSportKinds) {
                if (sk.getTime() <= minutes) {
                    newList.add(sk);
                }
            }
            
            sportKinds = newList;
        } else {
            // Restores the snapshot list object itself, so later add() calls also change the
            // snapshot.
            sportKinds = origSportKinds;
        }
        
        notifyDataSetChanged();
    }

    public void loadFilter() {
        filterByTime(cachedMinutesFilter);
    }
}

/*
 * Shows a list of restrictions, one row per entry displaying only its name. A recycled row is
 * reused when the list supplies one, and otherwise a new row is inflated.
 */
package com.meldalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.AuthResponse;

import java.util.List;

public class RestrictionAdapter extends BaseAdapter {

    private final Context context;
    private final List<AuthResponse.Restriction> restrictions;

    public RestrictionAdapter(Context context, List<AuthResponse.Restriction> restrictions) {
        this.context = context;
        this.restrictions = restrictions;
    }

    @Override
    public int getCount() {
        return restrictions.size();
    }

    @Override
    public Object getItem(int position) {
        return restrictions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View child, ViewGroup viewGroup) {
        View retView = null;

        if (child == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retView = inflater.inflate(R.layout.restriction_item, null);
        } else {
            retView = child;
        }

        // No holder is kept, so the name view is looked up again on every bind.
        AuthResponse.Restriction restriction = (AuthResponse.Restriction) getItem(position);
        TextView nameView = (TextView) retView.findViewById(R.id.restriction_name);
        nameView.setText(restriction.getName());

        return retView;
    }
}

/*
 * Backs a list view with Country objects. Each row is the stat_simple_list_item layout showing the
 * country's name, the row id is the country id, and every row reports the same single view type.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Country;

import java.util.List;

/**
 * Country names, one row each; a section of the countries list.
 */
public class StatisticsCountriesAdapter extends BaseAdapter {

    private final Activity context;
    private final List<Country> countries;

    public StatisticsCountriesAdapter(Activity context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the Country itself, so it stays tied to the country rather than to the
        // row's position.
        return getItem(position).getId();
    }

    /**
     * Not 0, which SeparatedListAdapter keeps for its section headers.
     */
    @Override
    public int getItemViewType(int position) {
        return SeparatedListAdapter.TYPE_ITEM_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as is and only its text is replaced; a new row is inflated only
        // when the list has none to give.
        View view = convertView;
        if (view == null) {
            view = context.getLayoutInflater().inflate(R.layout.stat_simple_list_item, null);
        }
        TextView nameView = (TextView) view.findViewById(R.id.item_text_view);
        nameView.setText(getItem(position).getName());
        return view;
    }
}

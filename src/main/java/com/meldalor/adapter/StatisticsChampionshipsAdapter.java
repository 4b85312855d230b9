/*
 * Shows one text row with each championship's name and reuses rows through a holder that keeps the
 * name view; item ids are championship ids.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Championship;

import java.util.List;

public class StatisticsChampionshipsAdapter extends BaseAdapter {

    private final List<Championship> championships;
    private final Activity context;

    @Override
    public long getItemId(int position) {
        // Uses the model's id rather than the position, so ids follow the championship and not its
        // place in the list.
        return getItem(position).getId();
    }

    public StatisticsChampionshipsAdapter(Activity context, List<Championship> championships) {
        this.context = context;
        this.championships = championships;
    }

    @Override
    public int getCount() {
        return championships.size();
    }

    @Override
    public Championship getItem(int position) {
        return championships.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ChampionshipViewHolder viewHolder;
        View view = convertView;

        Championship entity = getItem(position);

        // Only newly inflated rows get a holder; recycled rows already carry one in their tag.
        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.stat_simple_list_item, null);
            viewHolder = new ChampionshipViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.item_text_view);
            view.setTag(viewHolder);
        } else {
           viewHolder = (ChampionshipViewHolder) view.getTag();
        }

        viewHolder.nameView.setText(entity.getName());

        return view;
    }

    /**
     * Holds the row's name view so that rebinding needs no view lookup.
     */
    public static class ChampionshipViewHolder {
        public TextView nameView;
    }
}

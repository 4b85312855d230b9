/*
 * Shows a list of entities that subclasses fill and lets the user move to the next screen, whose
 * class getNextActivityClass supplies. Tapping a row sends that one entity id. Ticking checkboxes
 * marks entities, and the filter button then sends every marked id. Both paths also pass
 * getLineType() and the index of the applied time filter. The time-filter dialog stores that index
 * and, if the adapter implements FilterableByTime, filters it to the matching number of minutes.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.meldalor.R;
import com.meldalor.model.BaseCheckableEntity;
import com.meldalor.model.Entity;
import com.meldalor.util.FilterableByTime;
import com.meldalor.util.LineItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for knowledge about what an entity (sport/event/match) is.
 * This class exists so that they share the logic and UI.
 */
abstract public class BaseEntityActivity extends BaseLineActivity implements AdapterView.OnItemClickListener {
    /**
     * Minutes for each choice index of R.array.time_filter, from 2880 (48 hours) down to 60. The
     * order and length must match that array, because an index above 7 throws.
     */
    protected static final int[] timeFilter = new int[8];

    public static final String APPLIED_TIME_FILTER_KEY = "line-applied-time-filter";

    /**
     * Holds an index into timeFilter, not minutes, and starts at 0. The next activity receives it
     * under APPLIED_TIME_FILTER_KEY.
     */
    public int appliedTimeFilterIndex;
    /**
     * Maps a list position to its checkbox state and only decides whether filterBtn is enabled.
     */
    private SparseBooleanArray checkedItems;
    protected View filterBtn;
    protected AlertDialog timeFilterDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterBtn = findViewById(R.id.filter_button);
        filterBtn.setEnabled(false); //Disabled by default
        checkedItems = new SparseBooleanArray();
        // listView has to be available once super.onCreate returns.
        listView.setOnItemClickListener(this);
    }

    /**
     * checkedItem preselects a choice. showTimeFilterDialog does nothing until timeFilterDialog
     * has been assigned.
     */
    protected AlertDialog createTimeFilterDialog(final int checkedItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.time_filter_title);
        builder.setSingleChoiceItems(R.array.time_filter, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The index is saved first, so it is still passed on when the adapter cannot
                // filter.
                appliedTimeFilterIndex = which;

                int minutes = timeFilter[appliedTimeFilterIndex];
                ListAdapter adapter = getListAdapter();

                if (adapter instanceof FilterableByTime) {
                    FilterableByTime timeFilterableAdapter = (FilterableByTime) adapter;
                    timeFilterableAdapter.filterByTime(minutes);
                }

                dialog.dismiss();
            }
        });

        return builder.create();
    }

    public abstract Class<? extends Activity> getNextActivityClass();


    public void showTimeFilterDialog() {
        if(timeFilterDialog != null) {
            timeFilterDialog.show();
        }
    }

    /** Mark checkboxes as checked.
     * @param v Should be a checkbox view with LineItemViewHolder tag set. */
    public void onCheckboxClick(View v) {
        // The tag must be a LineItemViewHolder, or the cast throws.
        LineItemViewHolder viewHolder = (LineItemViewHolder) v.getTag();
        CheckBox checkbox = viewHolder.getCheckbox();
        boolean selected = checkbox.isChecked();
        // The entity's own flag is what onFilterButtonClicked reads.
        viewHolder.getEntity().setChecked(selected);

        int position = viewHolder.getPosition();
        checkedItems.put(position, selected);

        // Unchecking keeps entries with value false, so once every box is cleared no true value
        // remains and the button is disabled.
        if(checkedItems.indexOfValue(true) >= 0) {
            filterBtn.setEnabled(true);
        } else {
            filterBtn.setEnabled(false);
        }

    }

    /**
     * Perform action on filter button click
     */
    public void onFilterButtonClicked(View v) {

        // Nothing happens while no rows are shown. The loop walks the whole adapter, not just the
        // visible children.
        if(listView.getChildCount() > 0) {
            List<Integer> entityIdList = new ArrayList<Integer>();
            ListAdapter adapter = listView.getAdapter();

            for(int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);

                if(item instanceof BaseCheckableEntity) {
                    BaseCheckableEntity entity = (BaseCheckableEntity) item;

                    if(entity.isChecked()) {
                        entityIdList.add(entity.getId());
                    }
                }
            }

            if(entityIdList.size() > 0) {
                Intent intent = new Intent(v.getContext(), getNextActivityClass());

                // The ids are unboxed into the int[] extra, so checked ids 5 and 9 become {5, 9}.
                int[] ids = new int[entityIdList.size()];

                for(int i =0; i < entityIdList.size(); i++)
                    ids[i] = entityIdList.get(i);

                intent.putExtra("entity-id", ids);
                intent.putExtra("line-type", getLineType());
                intent.putExtra(APPLIED_TIME_FILTER_KEY, appliedTimeFilterIndex);
                startActivity(intent);
            }
        }

    }

    /**
     * Disables the button but leaves the entities' checked flags set.
     */
    public synchronized void clearChecked() {
        checkedItems.clear();
        filterBtn.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Entity entity = (Entity)parent.getItemAtPosition(position);
        Intent intent = new Intent(v.getContext(), getNextActivityClass());

        // Sends the same extras as the filter button, with a one-element id array.
        intent.putExtra("entity-id", new int[] { entity.getId() } );
        intent.putExtra("line-type", getLineType());
        intent.putExtra(APPLIED_TIME_FILTER_KEY, appliedTimeFilterIndex);

        startActivity(intent);
    }

    static {
        timeFilter[0] = 0;
        timeFilter[1] = 2880;
        timeFilter[2] = 1440;
        timeFilter[3] = 720;
        timeFilter[4] = 360;
        timeFilter[5] = 240;
        timeFilter[6] = 120;
        timeFilter[7] = 60;
    }
}

package com.meldalor.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.meldalor.model.BaseCheckableEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for adapters over checkable entities; filters build a new adapter instead of changing this
 * one.
 */
public abstract class BaseFilterableAdapter<T extends BaseCheckableEntity> extends BaseAdapter {
    protected Context context;
    private List<T> entities;

    public BaseFilterableAdapter(Context context, List<T> list) {
        this.context = context;
        entities = list;
    }

    /**
     * Apply filter to current entities list
     *
     * @param prefix name prefix to match
     * @return new {@link com.meldalor.adapter.BaseFilterableAdapter}
     */
    public abstract BaseFilterableAdapter<T> filter(String prefix);

    /**
     * Apply time filter to current entities list
     *
     * @param minutes time difference in minutes
     * @return new {@link com.meldalor.adapter.BaseFilterableAdapter}
     */
    public abstract BaseFilterableAdapter<T> filterByTime(int minutes);

    /**
     * Filter current entities list by time
     *
     * @param timeDifference time difference in minutes
     * @return new filtered {@link java.util.List}
     */
    protected List<T> filterListByTime(int timeDifference) {
        List<T> newList = new ArrayList<T>();
        List<T> originEntities;
        // Copies the list under the adapter's lock so the loop below works on a snapshot.
        synchronized(this) {
            originEntities = new ArrayList<T>(entities);
        }
        for (T entity : originEntities) {
            // Inclusive limit: with 30 minutes, times of 30 and below pass, 31 does not.
            if (entity.getTime() <= timeDifference) {
                newList.add(entity);
            }
        }
        return newList;
    }

    @Override
    public T getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids change after filtering.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that rows may be disabled, so it asks isEnabled for each row.
        return false;
    }

    @Override
    public int getCount() {
        return entities.size();
    }
}

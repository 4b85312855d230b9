/*
 * Thin ArrayAdapter over HistoryItem lists that the balance and bet history adapters extend,
 * passing the row layout and items straight to the superclass.
 */
package com.meldalor.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.meldalor.model.HistoryItem;

import java.util.List;

public class HistoryAdapter extends ArrayAdapter<HistoryItem> {

    public HistoryAdapter(Context context, int textViewResourceId,
                          List<HistoryItem> objects) {
        super(context, textViewResourceId, objects);
    }

}

/*
 * Merges several filterable adapters into one flat list in which each section is a header row
 * followed by that section's rows, so each section takes its adapter's count plus one position.
 * getItem, getItemViewType and getView walk the sections in order and subtract each section's size
 * until the position falls inside one. A time filter and a text filter both rebuild sections from
 * origSections, the unfiltered snapshot taken the first time either runs. Because each rebuilds
 * from that snapshot, the filter that sets sections last decides what is shown. clear() empties
 * everything and drops the snapshot, and loadFilter re-applies the cached minutes and then the
 * last text prefix.
 */
package com.meldalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.meldalor.R;
import com.meldalor.util.FilterableByTime;

import java.util.LinkedHashMap;

public class SeparatedFilterableListAdapter extends BaseAdapter implements Filterable, FilterableByTime {
    /**
     * Insertion order sets the on-screen order of sections. getView picks each section's header
     * view from headers by the section's title.
     */
    public LinkedHashMap<String, BaseFilterableAdapter> sections = new LinkedHashMap<String, BaseFilterableAdapter>();
    /**
     * One title per addSection call, in call order; getView looks a header's row up here by title.
     */
    public ArrayAdapter<String> headers;
    /**
     * Child adapters' view types are passed through unchanged, so isEnabled treats a child type
     * equal to 0 or 1 as a header or blocked row.
     */
    public final static int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_ITEM_BLOCKED = 1;
    public static final int TYPE_ITEM_NORMAL = 2;
    /**
     * Snapshot of the unfiltered sections, taken by whichever filter runs first and kept until
     * clear().
     */
    public LinkedHashMap<String, BaseFilterableAdapter> origSections;
    private final Object mLock = new Object();
    private final SeparatedListFilter filter = new SeparatedListFilter();
    /**
     * Minutes from the last filterByTime call, re-applied by loadFilter; 0 or less means no time
     * filter.
     */
    private int cachedMinutesFilter = 0;
    private Context context;
    
    public SeparatedFilterableListAdapter(Context context) {
        this.context = context;
        headers = new ArrayAdapter<String>(context,R.layout.list_header,R.id.list_header_title);
    }
    
    /**
     * Reusing a title replaces that section's adapter in place in the map but adds a second entry
     * to headers.
     */
    public void addSection(String section, BaseFilterableAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }
    
    /**
     * Example: section A with 2 items and B with 1 gives positions 0 for A's title, 1 to 2 for A's
     * items, 3 for B's title and 4 for B's item. For position 4, A's size is 3 and 4 is not below
     * 3, so the position becomes 1. In B, 1 is below size 2, so this returns B.getItem(0). Header
     * positions return the title string, and positions past the end return null.
     */
    public Object getItem(int position) {
        for (String key : sections.keySet()) {
            BaseAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
 
            if (position == 0) {
                return key;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }
 
    @Override
    public int getCount() {
        // A section whose adapter is empty still adds 1 for its header row.
        int total = 0;
 
        for (BaseFilterableAdapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
 
        return total;
    }

    /**
     * One type for headers plus every child adapter's types.
     */
    public int getViewTypeCount() {
		int total=1;
		for(BaseFilterableAdapter adapter: sections.values())
			total+=adapter.getViewTypeCount();
		return total;
	}

	public int getItemViewType(int position) {
		for (String key : sections.keySet()) {
            BaseAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return adapter.getItemViewType(position - 1);
            position -= size;
        }
    	// Positions past the last section report -1.
    	return -1;
    }
    	
    @Override
    public boolean areAllItemsEnabled() {
    	return false;
    }
    @Override
    public boolean isEnabled(int position) {
    	// Headers and blocked rows cannot be clicked; a -1 for a position past the end counts as
    	// enabled.
    	int type = getItemViewType(position);
    	return (type != TYPE_SECTION_HEADER && type != TYPE_ITEM_BLOCKED);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (String key : sections.keySet()) {
            BaseAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
 
            if (position == 0) {
                // The header row is found by title, so with duplicate titles this finds the first
                // matching header.
                return headers.getView(headers.getPosition(key), convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
 
            // otherwise jump into next section
            position -= size;
        }
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        // Ids are flat positions, so they shift whenever sections or filters change.
        return position;
    }
    
    /**
     * Drops the snapshot so that the next filter run takes a fresh copy of the sections added
     * after this call.
     */
    public synchronized void clear() {
    	headers.clear();
        sections.clear();
        origSections = null;
    }
    
    
    public Filter getFilter() {
    	return filter;
    }
    
    /**
     * The time filter is applied at once, and the text filter is then queued again only if a
     * non-empty prefix was seen.
     */
    public void loadFilter() {
        filterByTime(cachedMinutesFilter);
        filter.loadFilter();
    }
    
    @Override
    public void filterByTime(int minutes) {
        cachedMinutesFilter = minutes;

        // The snapshot is taken only once; later calls filter the same original sections, not the
        // current ones.
        if (origSections == null) {
	        synchronized (mLock) {
	        	origSections = new LinkedHashMap<String, BaseFilterableAdapter>(sections);
	        }
        }
        
        // Each section's adapter returns its own time-filtered copy, and a section whose adapter
        // returns null is left out together with its header.
        if (minutes > 0) {
	        LinkedHashMap<String, BaseFilterableAdapter> values = origSections;
	        int count = values.size();
	        LinkedHashMap<String, BaseFilterableAdapter> newValues = new LinkedHashMap<String, BaseFilterableAdapter>(count);
	
	        for (String name : values.keySet()) {
	        	BaseFilterableAdapter adapter = values.get(name);        	
	        	BaseFilterableAdapter newAdapter = adapter.filterByTime(minutes);
	        	
	        	if (newAdapter != null) {
		        	newValues.put(name, newAdapter);
	        	}
	        }
            sections = newValues;
        } else {
        	// Zero or negative minutes restores the snapshot map object itself, not a copy.
        	sections = origSections;
        }            
        
        notifyDataSetChanged();
    }
    

    private class SeparatedListFilter extends Filter {
        /**
         * Prefix of the last performFiltering call, used by loadFilter to run the same text filter
         * again.
         */
        private CharSequence lastPrefix = "";
        
        public void loadFilter() {
            if (!lastPrefix.equals("")) {
                filter(lastPrefix);
            }
        }
        
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Android's Filter calls this on a worker thread, which is why the snapshot access is
            // guarded by mLock.
            FilterResults results = new FilterResults();
            lastPrefix = prefix;
            
            if (origSections == null) {
                synchronized (mLock) {
                    origSections = new LinkedHashMap<String, BaseFilterableAdapter>(sections);
                }
            }

            // An empty or null prefix yields a copy of the whole snapshot, and the count is the
            // number of sections.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    LinkedHashMap<String, BaseAdapter> list = new LinkedHashMap<String, BaseAdapter>(origSections);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
            	LinkedHashMap<String, BaseFilterableAdapter> values = origSections;
                int count = values.size();
                LinkedHashMap<String, BaseFilterableAdapter> newValues = new LinkedHashMap<String, BaseFilterableAdapter>(count);

                for (String name : values.keySet()) {
                	BaseFilterableAdapter adapter = values.get(name);        	
                	// Each section filters its own items by the prefix text; a null result drops
                	// the section and its header.
                	BaseFilterableAdapter newAdapter = adapter.filter(prefix.toString());
                	
                	if (newAdapter != null) {
	                    newValues.put(name, newAdapter);
                	}
                }
                
                results.values = newValues;
                // The count is sections kept, not rows, so it is 0 only when no section survives.
                results.count = newValues.size();
            }
            
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        	// Runs on the UI thread, replacing sections; if no section is left, the list is
        	// invalidated instead of being refreshed.
        	sections = (LinkedHashMap<String, BaseFilterableAdapter>)filterResults.values;

            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }        
    }
}

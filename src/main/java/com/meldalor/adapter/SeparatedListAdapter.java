/*
 * Merges several adapters into one flat list in which each section is a header row plus its rows,
 * and it serves the fast-scroll section index. Position lookups walk the sections in insertion
 * order, subtracting each section's count plus one. addSection records the flat position of each
 * new header, and headerNames gives each section its index for the fast-scroll indexer.
 */
package com.meldalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.meldalor.R;
import com.meldalor.util.CustomFastScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SeparatedListAdapter extends BaseAdapter implements CustomFastScrollView.SectionIndexer {
    public LinkedHashMap<String, BaseAdapter> sections = new LinkedHashMap<String, BaseAdapter>();
    /**
     * Titles in insertion order; a section's index here is its number for getSections and
     * getPositionForSection.
     */
    public List<String> headerNames = new ArrayList<String>();
    public ArrayAdapter<String> headers;
    public HashMap<String, Integer> positionsForSections;
    public final static int TYPE_SECTION_HEADER = 0;
    public static final int TYPE_ITEM_NORMAL = 1;
    public SeparatedListAdapter(Context context) {
        positionsForSections = new HashMap<String, Integer>();
        headers = new ArrayAdapter<String>(context,R.layout.list_header,R.id.list_header_title);
    }
    
    public void addSection(String section, BaseAdapter adapter) {
        // calculate sum of preceding sections
        positionsForSections.put(section, this.getCount());
        headers.add(section);
        headerNames.add(section);
        sections.put(section, adapter);
    }
    
    public BaseAdapter getSection(String section) {
    	return sections.get(section);
    }
    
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
    public boolean areAllItemsEnabled() {
    	return false;
    }
    @Override
    public boolean isEnabled(int position) {
    	// Only header rows are disabled; any child view type, and -1 past the end, counts as
    	// enabled.
    	return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }
    
    @Override
    public int getItemViewType(int position) {
		for (String key : sections.keySet()) {
            BaseAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
            if (position == 0) return TYPE_SECTION_HEADER;
            if (position < size) return adapter.getItemViewType(position - 1);
            position -= size;
        }
    	return -1;
    }
 
    @Override
    public int getCount() {
        int total = 0;
        for (BaseAdapter adapter : sections.values())
            total += adapter.getCount() + 1;
        return total;
    }
 
    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public int getViewTypeCount() {
		int total=1;
		for(BaseAdapter adapter: sections.values())
			total+=adapter.getViewTypeCount();
		return total;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Counts the sections passed, so headers.getView gets the section's index rather than a
        // lookup by title.
        int sectionnum = 0;
        for (String key : sections.keySet()) {
            BaseAdapter adapter = sections.get(key);
            int size = adapter.getCount() + 1;
 
            if (position == 0) {
                return headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
 
            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
	}

	//Methods to support the SectionIndexer
	@Override
	public Object[] getSections() {
		// Titles in the order the sections were added.
		return headerNames.toArray();
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Maps a section index to its title and then to the header position recorded in
		// addSection.
		String header = headerNames.get(section);
		return positionsForSections.get(header);
	}

	@Override
	public int getSectionForPosition(int position) {		
		// always reports the first section
		return 0;
	}
}

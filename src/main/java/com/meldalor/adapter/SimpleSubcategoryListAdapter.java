/*
 * Backs an expandable list in which groups are subcategories and children are their quotes.
 * updateSubcategories compares a new list against the current one by id and sets updated flags on
 * the new objects before replacing the list. getGroupView and getChildView read those flags,
 * together with blocked and null-quote states, to pick backgrounds and text colours. A child whose
 * quote text is null is drawn as an inline header and cannot be selected.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Quote;
import com.meldalor.model.Subcategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleSubcategoryListAdapter extends BaseExpandableListAdapter {

	private List<Subcategory> subcategories;

	private final Activity context;
	
	public SimpleSubcategoryListAdapter(Activity context, List<Subcategory> subcs) {
		this.context = context;
		this.subcategories = subcs;
	}
	
	@Override
	public int getGroupCount() {
		return subcategories.size();
	}
	
	/**
	 * A subcategory whose id is not in the current list is marked updated as a whole. A matching
	 * one is compared quote by quote, and its flag is only ever set to true here. The new list
	 * then replaces the old one; no change notification is sent from this method.
	 */
	public void updateSubcategories(List<Subcategory> subcs) {
		for (Subcategory newSc: subcs) {
			Subcategory oldSc = getSubcategoryById(newSc.getId(), subcategories);

			if (oldSc == null) {
				newSc.setUpdated(true);
			} else {
				diffSubcategory(oldSc, newSc);
			}			
		}
		
		subcategories = subcs;
	}

	/**
	 * A quote absent from the old subcategory is marked updated without marking the subcategory. A
	 * quote whose value differs by != marks both. Example: old quote 5 with value 1.5 and new
	 * quote 5 with value 1.7 marks quote 5 and its subcategory. Equal values clear the quote's
	 * flag.
	 */
	private void diffSubcategory(Subcategory oldSc, Subcategory newSc) {
		Map<Integer, Boolean> updates = new HashMap<Integer, Boolean>();
		
		for (Quote q: newSc.getQuotes()) {
			Quote oldQ = getQuoteById(q.getId(), oldSc.getQuotes());
			
			// The first quote with a given id decides the flag that any later quotes with the same
			// id copy.
			if (!updates.containsKey(q.getId())) {
				if (oldQ == null) {
					q.setUpdated(true);
				} else {
					if (q.getValue() != oldQ.getValue()) {
						q.setUpdated(true);
						newSc.setUpdated(true);
					} else {
						q.setUpdated(false);
					}
				}

				updates.put(q.getId(), q.isUpdated());
			} else {
				// repeated quote id: reuse the state computed for the first one
				q.setUpdated(updates.get(q.getId()));
			}
		}		
	}
	
	/**
	 * Linear search returning the first match by id, or null when none matches.
	 */
	private Subcategory getSubcategoryById(int id, List<Subcategory> subcs) {
		for (Subcategory sc: subcs) {
			if (sc.getId() == id) {
				return sc;
			}
		}
		
		return null;
	}
	
	private Quote getQuoteById(int id, List<Quote> quotes) {
		for (Quote q: quotes) {
			if (q.getId() == id) {
				return q;
			}
		}
		
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return subcategories.get(groupPosition).getQuotes().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return subcategories.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return subcategories.get(groupPosition).getQuotes().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return subcategories.get(groupPosition).getId();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group while group ids are subcategory ids, and both
		// are reported as stable.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		Subcategory group = (Subcategory) getGroup(groupPosition);
		
        // A new row is inflated only when no recycled view is offered, and it is inflated without
        // attaching it to the parent.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            convertView = inflater.inflate(R.layout.quotes_subcategory_group, null);
        }
        
        TextView tv = (TextView)convertView.findViewById(R.id.quotes_subcategory_text);
        tv.setText(group.getName());
        
        ImageView icon = (ImageView) convertView.findViewById(R.id.group_expand_icon);
        // The icon carries its subcategory so that code handling the icon can find the group.
        icon.setTag(group);
        
        if (isExpanded) {
            icon.setImageResource(R.drawable.cut_01);
        } else {
            icon.setImageResource(R.drawable.cut_02);
        }
        
        View groupView = convertView.findViewById(R.id.quotes_subcategory_group_layout);
        
        // The background is set in both branches because a recycled row may still show the
        // previous group's state.
        if (group.isUpdated()) {
        	groupView.setBackgroundResource(R.drawable.quotes_subcategory_group_bg_updated);
        } else {
        	groupView.setBackgroundResource(R.drawable.quotes_subcategory_group_bg);
        }
        
        return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		Quote child = (Quote) getChild(groupPosition, childPosition);

        // A null quote text marks a label row inside the group rather than a priced quote.
        boolean isHeader = child.getQuote() == null;
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            convertView = inflater.inflate(R.layout.quotes_subcategory_item, null);
        }
        
        View v = convertView.findViewById(R.id.quotes_subcategory_item_layout);
        
        TextView valueField = (TextView) v.findViewById(R.id.quotes_subcategory_item_value);
            
        TextView tv = (TextView)v.findViewById(R.id.quotes_subcategory_item_name);
        tv.setText(child.getName());

        // Both branches set colour, size, typeface and value text, so nothing is left over from
        // whatever row this view showed before.
        if (!isHeader) { // Quotes
        	valueField.setText(child.getQuote());
        	v.setBackgroundResource(R.drawable.quotes_subcategory_item_bg);
        	
        	tv.setTextColor(context.getResources().getColor(R.color.quotes_subcategory_item_name));
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        	tv.setTypeface(null, Typeface.NORMAL);
        } else { // headers with no values
        	v.setBackgroundResource(R.drawable.quotes_subcategory_item_header_bg);
        	tv.setTextColor(context.getResources().getColor(R.color.quotes_subcategory_item_header_text));
        	tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(null, Typeface.BOLD);
            
            valueField.setText("");
        }
        
        Resources resources = context.getResources();
        
        // Blocked takes precedence over updated; rows that are neither blocked nor updated get
        // white value text.
        if (child.isBlocked()) {
        	valueField.setTextColor(resources.getColor(R.color.quote_blocked));
        } else {
	        if (child.isUpdated()) {
	        	valueField.setTextColor(resources.getColor(R.color.quote_updated));
	        } else {
	        	valueField.setTextColor(Color.WHITE);
	        }
        }
        
        return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		Quote child = (Quote) getChild(groupPosition, childPosition);
		// Only real quotes that are not blocked can be selected.
		return (child.getQuote() != null && !child.isBlocked());
	}

}

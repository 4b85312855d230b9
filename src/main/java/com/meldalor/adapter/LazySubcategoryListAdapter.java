/*
 * Backs an expandable list whose groups are subcategories and whose children are quotes that are
 * fetched only when a group is expanded. Expanding a group starts a SubcategoryQuotesTask with
 * this adapter and the subcategory's id, line type and event id. addQuotes stores a loaded list by
 * finding the group position whose subcategory has the given id. Until a list is stored for a
 * group, that group reports no children. A child whose quote value is null is drawn as a bold,
 * non-selectable header; every other child is a selectable row showing its name and value.
 */
package com.meldalor.adapter;

import android.app.ExpandableListActivity;
import android.content.Context;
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
import com.meldalor.task.SubcategoryQuotesTask;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LazySubcategoryListAdapter extends BaseExpandableListAdapter
{
    private final ExpandableListActivity context;
    private final List<Subcategory> subcategories;
    /**
     * Keyed by group position, not by subcategory id. Being concurrent, the map can be written on
     * one thread and read on another without outside locking.
     */
    private final Map<Integer, List<Quote>> quotes = new ConcurrentHashMap<Integer, List<Quote>>();


    public LazySubcategoryListAdapter(ExpandableListActivity context, List<Subcategory> subcategories)
    {
        this.context = context;
        this.subcategories = subcategories;
    }

    @Override
    public int getGroupCount()
    {
        return subcategories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A group whose list is not loaded yet counts as empty, so it opens with no rows.
        List<Quote> children = quotes.get(groupPosition);
        return (children == null) ? 0 : quotes.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return subcategories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Requires the group's list to have been stored by addQuotes first.
        return quotes.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        Subcategory group = (Subcategory) getGroup(groupPosition);

        // A recycled view is reused, and every field below is set again, so nothing from its
        // previous group survives.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.quotes_subcategory_group, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.quotes_subcategory_text);
        tv.setText(group.getName());

        ImageView icon = (ImageView) convertView.findViewById(R.id.group_expand_icon);
        // The icon carries its Subcategory as a tag, so code holding only the view can reach the
        // group.
        icon.setTag(group);
        // The icon follows the subcategory's own expanded flag, not the isExpanded argument.
        if (group.isExpanded())
        {
            icon.setImageResource(R.drawable.cut_01);
        }
        else
        {
            icon.setImageResource(R.drawable.cut_02);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        Quote child = quotes.get(groupPosition).get(childPosition);
        // A quote with no value marks a header row within the group.
        boolean isHeader = (child.getQuote() == null);

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.quotes_subcategory_item, null);
        }
        View v = convertView.findViewById(R.id.quotes_subcategory_item_layout);
        TextView valueField = (TextView) v.findViewById(R.id.quotes_subcategory_item_value);
        TextView tv = (TextView) v.findViewById(R.id.quotes_subcategory_item_name);
        tv.setText(child.getName());

        // Both branches set the background, colour, size and typeface, because a recycled row may
        // have been styled as the other kind; only headers clear the value field.
        if (!isHeader)
        {
            valueField.setText(child.getQuote());
            v.setBackgroundResource(R.drawable.quotes_subcategory_item_bg_unsel);
            tv.setTextColor(context.getResources().getColor(R.color.quotes_subcategory_item_name));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            tv.setTypeface(null, Typeface.NORMAL);
        }
        else
        {
            v.setBackgroundResource(R.drawable.quotes_subcategory_item_header_bg);
            tv.setTextColor(context.getResources().getColor(R.color.quotes_subcategory_item_header_text));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            tv.setTypeface(null, Typeface.BOLD);
            valueField.setText("");
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        Quote child = quotes.get(groupPosition).get(childPosition);
        // Header rows (null value) cannot be selected.
        return (child.getQuote() != null);
    }

    /**
     * Searches the subcategories in order and stores the list under the first position whose id
     * matches, replacing any earlier list. For example, with ids [7, 12], addQuotes(12, list)
     * stores it under key 1. An id with no match throws IllegalStateException.
     */
    public void addQuotes(int subId, List<Quote> children)
    {
        for (int i = 0; i < subcategories.size(); ++i)
        {
            Subcategory sc = subcategories.get(i);
            if (sc.getId() == subId)
            {
                quotes.put(i, children);
                return;
            }
        }
        throw new IllegalStateException("No subcategory with id");
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        // The superclass behaviour is kept. A new fetch then starts on every expansion, so
        // collapsing and reopening a group loads its quotes again.
        super.onGroupExpanded(groupPosition);

        Subcategory sc = subcategories.get(groupPosition);
        SubcategoryQuotesTask task = new SubcategoryQuotesTask(context, this,
                sc.getId(), sc.getLineType(), sc.getEventId());
        task.execute();
    }
}

/*
 * Shows ticket log entries (comment date, commentator and text) in a list, caching each row's
 * three TextViews in a holder stored as the row's tag.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.TicketLogItem;

import java.util.List;

public class TicketsLogAdapter extends BaseAdapter {

  private final Activity context;
  private final List<TicketLogItem> items;

  public TicketsLogAdapter(Activity context, List<TicketLogItem> items) {
    super();
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    // The size is read from the constructor's list on every call.
    return items.size();
  }

  @Override
  public TicketLogItem getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Ids are simply list positions.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    // Only new rows are inflated and given a holder; recycled ones reuse the holder from their
    // tag.
    if (view == null) {
      view = context.getLayoutInflater().inflate(R.layout.tickets_log_list_item, null);
      holder = new ViewHolder();
      holder.dateView = (TextView) view.findViewById(R.id.ticket_log_date);
      holder.commentatorView = (TextView) view.findViewById(R.id.ticket_log_commentator);
      holder.textView = (TextView) view.findViewById(R.id.ticket_log_text);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // All three fields are rewritten on each bind, overwriting the recycled row's old content.
    TicketLogItem item = getItem(i);
    holder.dateView.setText(item.commentDate);
    holder.commentatorView.setText(item.commentator);
    holder.textView.setText(item.text);


    return view;
  }

  public static class ViewHolder {
    public TextView dateView;
    public TextView commentatorView;
    public TextView textView;

  }

}

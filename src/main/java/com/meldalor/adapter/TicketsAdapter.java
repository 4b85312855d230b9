/*
 * Binds a list of tickets to rows showing id, post date, type, theme and status. It uses a view
 * holder so that recycled rows reuse their looked-up TextViews.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Ticket;

import java.util.List;

public class TicketsAdapter extends BaseAdapter {

  private final Activity context;
  private final List<Ticket> tickets;

  public TicketsAdapter(Activity context, List<Ticket> tickets) {
    super();
    this.context = context;
    this.tickets = tickets;
  }

  @Override
  public int getCount() {
    // The count follows the list's size at each call, so changes to the shared list show after
    // notifyDataSetChanged.
    return tickets.size();
  }

  @Override
  public Ticket getItem(int i) {
    return tickets.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so ids shift if the list changes order.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {

    ViewHolder holder;

    if (view == null) {
      view = context.getLayoutInflater().inflate(R.layout.tickets_list_item, null);
      // A holder is built only for freshly inflated rows and stored as the tag; the else branch
      // relies on every recycled row having been created here.
      holder = new ViewHolder();

      holder.idView = (TextView) view.findViewById(R.id.ticket_id);
      holder.dateView = (TextView) view.findViewById(R.id.ticket_date);
      holder.typeView = (TextView) view.findViewById(R.id.ticket_type);
      holder.themeView = (TextView) view.findViewById(R.id.ticket_theme);
      holder.statusView = (TextView) view.findViewById(R.id.ticket_status);

      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }

    // Every field is set on each bind, so a recycled row never shows a previous ticket's text.
    Ticket item = getItem(i);
    holder.idView.setText(item.id);
    holder.dateView.setText(item.postDate);
    holder.typeView.setText(item.typeName);
    holder.themeView.setText(item.themeName);
    holder.statusView.setText(item.status);

    return view;
  }

  /**
   * Caches the five TextViews of one row so findViewById runs once per inflated view.
   */
  public static class ViewHolder {
    public TextView idView;
    public TextView dateView;
    public TextView typeView;
    public TextView statusView;
    public TextView themeView;

  }
}

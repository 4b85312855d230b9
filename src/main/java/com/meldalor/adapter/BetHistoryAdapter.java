/*
 * Renders bet-history rows: the time, the message, the stake as an absolute amount with currency,
 * the coupon marker, and a win amount whose colour depends on its text. Views are cached in a
 * HistoryViewHolder on the row's tag. The balance field shared with the balance layout is hidden
 * on every row.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.HistoryItem;
import com.meldalor.util.HistoryViewHolder;

import java.util.List;

public class BetHistoryAdapter extends HistoryAdapter {

    /**
     * Kept for its layout inflater and string resources.
     */
    private Activity context;
    private String currency;

    public BetHistoryAdapter(Activity context, List<HistoryItem> entities, String currency) {
        super(context, R.layout.history_list_item, entities);
        this.context = context;
        this.currency = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItem entity = getItem(position);
        final View view;
        HistoryViewHolder holder;
        if (convertView == null) { // если нет, то создаём
            view = context.getLayoutInflater().inflate(R.layout.history_list_item, null);
            holder = new HistoryViewHolder();
            holder.setDate((TextView) view.findViewById(R.id.history_item_info_date));
            holder.setType((TextView) view.findViewById(R.id.history_item_info_type));
            holder.setSum((TextView) view.findViewById(R.id.history_item_sum));
            holder.setWinSum((TextView) view.findViewById(R.id.history_item_win_sum));
            holder.setMarker((TextView) view.findViewById(R.id.history_item_info_marker));
            holder.setBalance((TextView) view.findViewById(R.id.history_item_info_balance));
            view.setTag(holder);
            holder.setPosition(position);
        } else {
            view = convertView;
        }
        // The holder comes from the tag for both new and recycled rows.
        holder = (HistoryViewHolder) view.getTag();
        holder.getDate().setText(entity.getTime());
        holder.getType().setText(entity.getMessage());
        // Math.abs drops the sign: a change of -25.0 shows as "25.0" followed by the currency.
        String change = Double.toString(Math.abs(entity.getChange()));
        holder.getSum().setText(change + " " + currency);
        holder.getMarker().setText(context.getString(R.string.coupon) + " " + entity.getMarker());

        // The win amount is a string, and null or empty clears it. Only the exact text "0.0" gets
        // the orange-red colour; because the comparison is textual, "0" or "0.00" get the green
        // one.
        if(entity.getWinChange() != null && !entity.getWinChange().equals("")) {
            if(!entity.getWinChange().equals("0.0"))  {
                holder.getWinSum().setTextColor(Color.rgb(0xBB, 0xFF, 0x50));
            } else {
                holder.getWinSum().setTextColor(Color.rgb(0xFF, 0x50, 0x00));
            }
            // The 20 scaled-pixel size is applied only when a win amount is present.
            holder.getWinSum().setTextSize(20);
            holder.getWinSum().setText(entity.getWinChange() + " " + currency);
        } else {
            holder.getWinSum().setText("");
        }

        // Hidden for every row of this adapter.
        holder.getBalance().setVisibility(View.GONE);

        return view;
    }
}

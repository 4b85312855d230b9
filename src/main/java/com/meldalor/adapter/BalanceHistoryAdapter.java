/*
 * Renders balance-history rows from a list of HistoryItem, reusing recycled rows through a
 * HistoryViewHolder kept in the row's tag. Each row shows the time, message and marker, puts the
 * amount in either the sum or the win column depending on the item type, and shows an optional
 * running balance.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.HistoryItem;
import com.meldalor.util.HistoryViewHolder;

import java.util.List;

public class BalanceHistoryAdapter extends HistoryAdapter {

    /**
     * Kept for its layout inflater and string resources.
     */
    private Activity context;
    private String currency;

    public BalanceHistoryAdapter(Activity context, List<HistoryItem> entities, String currency) {
        super(context, R.layout.balance_history_list_item, entities);
        this.context = context;
        this.currency = currency;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItem entity = getItem(position);
        final View view;
        HistoryViewHolder holder;
        // Child views are looked up once per inflated row and cached in the holder, so recycled
        // rows skip findViewById.
        if (convertView == null) { // если нет, то создаём
            view = context.getLayoutInflater().inflate(R.layout.balance_history_list_item, null);
            holder = new HistoryViewHolder();
            holder.setDate((TextView) view.findViewById(R.id.balance_history_item_info_date));
            holder.setType((TextView) view.findViewById(R.id.balance_history_item_info_type));
            holder.setSum((TextView) view.findViewById(R.id.balance_history_item_sum));
            holder.setWinSum((TextView) view.findViewById(R.id.balance_history_item_win_sum));
            holder.setMarker((TextView) view.findViewById(R.id.balance_history_item_info_marker));
            holder.setBetText((TextView) view.findViewById(R.id.balance_history_bet_text));
            holder.setResultText((TextView) view.findViewById(R.id.balance_history_result_text));
            holder.setBalance((TextView) view.findViewById(R.id.balance_history_item_info_balance));
            view.setTag(holder);
            holder.setPosition(position);
        } else {
            view = convertView;
        }
        // The holder is read back from the tag for both new and recycled rows, so the code below
        // works the same either way.
        holder = (HistoryViewHolder) view.getTag();
        holder.getDate().setText(entity.getTime());
        holder.getType().setText(entity.getMessage());
        holder.getMarker().setText(entity.getMarker());

        // Type 1 puts the amount in the sum column and blanks the win column, and any other type
        // does the reverse. Setting both columns means a recycled row keeps no stale amount.
        if(entity.getType() == 1) {
            holder.getSum().setText(entity.getChange() + " " + currency + " ");
            holder.getWinSum().setText("");
        } else {
            holder.getWinSum().setText(entity.getChange() + " " + currency + " ");
            holder.getSum().setText("");
        }

        holder.getBetText().setText(R.string.bet_history_outcome);
        holder.getResultText().setText(R.string.bet_history_income);

        // A negative amount overrides the choice above. For example, -5.0 with type 2 shows "-5.0"
        // in the sum column without the currency and clears the win column.
        if(entity.getChange() < 0.00) {
            holder.getSum().setText(Double.toString(entity.getChange()));
            holder.getWinSum().setText("");
        }

        // A null balance clears the text; the view stays visible.
        if(entity.getBalance() != null) {
            holder.getBalance().setText(context.getString(R.string.balance) + " " + entity.getBalance());
        } else {
            holder.getBalance().setText("");
        }

        // Covers recycled rows, since the setPosition in the inflate branch only runs for new
        // ones.
        holder.setPosition(position);
        return view;
    }
}

/*
 * Shows the bets in the cart, one row per Bet: sport name, event and quote names, the date with an
 * icon, and the quote value. Rows whose bet is conflicted get a highlighted background. A
 * BetViewHolder kept in the row's tag holds the six child views, so recycled rows skip the
 * lookups.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Bet;
import com.meldalor.model.LineType;

import java.util.List;

public class BetsAdapter extends ArrayAdapter<Bet> {
    /**
     * Used for its layout inflater.
     */
    private final Activity context;
    /**
     * Same list as the one given to the super constructor; getView reads rows from it by position.
     */
    private final List<Bet> bets;

    public BetsAdapter(Activity context, List<Bet> list) {
        super(context, R.layout.cart_item, list);
        this.context = context;
        this.bets = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        Bet bet = bets.get(position);
        View view;
        TextView sportNameField;
        TextView eventNameField;
        TextView quoteNameField;
        TextView dateField;
        TextView valueField;
        ImageView dateIconField;

        // A new row is inflated and each child view is cached in a holder; a recycled row takes
        // the same views back from its holder.
        if (convertView == null) {
            view = context.getLayoutInflater().inflate(R.layout.cart_item, null);
            BetViewHolder viewHolder = new BetViewHolder();

            sportNameField = (TextView) view.findViewById(R.id.cart_item_sport_name);
            viewHolder.setSportNameField(sportNameField);

            eventNameField = (TextView) view.findViewById(R.id.cart_item_event_name);
            viewHolder.setEventNameField(eventNameField);

            quoteNameField = (TextView) view.findViewById(R.id.cart_item_quote_name);
            viewHolder.setQuoteNameField(quoteNameField);

            dateField = (TextView) view.findViewById(R.id.cart_item_date);
            viewHolder.setDateField(dateField);

            valueField = (TextView) view.findViewById(R.id.cart_item_quote_value);
            viewHolder.setValueField(valueField);

            dateIconField = (ImageView) view.findViewById(R.id.cart_item_date_icon);
            viewHolder.setDateIcon(dateIconField);

            view.setTag(viewHolder);

        } else {
            view = convertView;
            BetViewHolder viewHolder = (BetViewHolder) view.getTag();

            sportNameField = viewHolder.getSportNameField();
            eventNameField = viewHolder.getEventNameField();
            quoteNameField = viewHolder.getQuoteNameField();
            dateField = viewHolder.getDateField();
            valueField = viewHolder.getValueField();
            dateIconField = viewHolder.getDateIcon();
        }
        // The event supplies the sport and date, and the quote supplies the cart event name, quote
        // name and value.
        sportNameField.setText(bet.getEvent().getSportName());
        eventNameField.setText(bet.getQuote().getCartEventName());
        quoteNameField.setText(bet.getQuote().getCartQuoteName());
        dateField.setText(bet.getEvent().getDate());
        // Only LIVE lines get the clock icon; every other line type gets the calendar.
        if (bet.getLineType() == LineType.LIVE) {
            dateIconField.setImageResource(R.drawable.ind_clock);
        } else {
            dateIconField.setImageResource(R.drawable.ind_calend);
        }
        valueField.setText(bet.getQuote().getQuote());

        // The background is set on both branches, so a recycled row that was conflicted goes back
        // to transparent.
        if (!bet.isConflicted()) {
            view.setBackgroundResource(android.R.color.transparent);
        } else {
            view.setBackgroundResource(R.drawable.cart_item_conflict_bg);
        }


        return view;
    }

    /**
     * Wrapper class for views in each row of the bets list
     */
    private static class BetViewHolder {
        /**
         * As a static nested class it holds no reference to the adapter, only the row's views.
         */
        private TextView sportNameField;
        private TextView eventNameField;
        private TextView quoteNameField;
        private TextView dateField;
        private TextView valueField;
        private ImageView dateIcon;

        /**
         * Plain accessors: getView sets all six in the inflate branch before setTag and reads all
         * six back in the reuse branch.
         */
        public TextView getSportNameField() {
            return sportNameField;
        }

        public void setSportNameField(TextView sportNameField) {
            this.sportNameField = sportNameField;
        }

        public TextView getEventNameField() {
            return eventNameField;
        }

        public void setEventNameField(TextView eventNameField) {
            this.eventNameField = eventNameField;
        }

        public TextView getQuoteNameField() {
            return quoteNameField;
        }

        public void setQuoteNameField(TextView quoteNameField) {
            this.quoteNameField = quoteNameField;
        }

        public TextView getDateField() {
            return dateField;
        }

        public void setDateField(TextView dateField) {
            this.dateField = dateField;
        }

        public TextView getValueField() {
            return valueField;
        }

        public void setValueField(TextView valueField) {
            this.valueField = valueField;
        }

        public ImageView getDateIcon() {
            return dateIcon;
        }

        public void setDateIcon(ImageView dateIcon) {
            this.dateIcon = dateIcon;
        }

    }
}

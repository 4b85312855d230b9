/*
 * Renders the events of a toto ticket as rows of date, event name, bet and score, giving the final
 * row a distinct background. When the adapter is built with calculated true, each row also shows a
 * won or not-won marker chosen by the event's isWon flag. Otherwise the marker is removed from the
 * layout.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.TotoTicketEvent;

import java.util.List;

public class TotoTicketAdapter extends ArrayAdapter<TotoTicketEvent> {

    private final Activity context;
    private final List<TotoTicketEvent> entities;
    private final boolean calculated;

    public TotoTicketAdapter(Activity context, boolean calculated, List<TotoTicketEvent> entities) {
        // The text view id is passed to ArrayAdapter, but the overridden getView fills every field
        // itself.
        super(context, R.layout.toto_ticket_list_item, R.id.toto_ticket_date, entities);
        this.context = context;
        this.calculated = calculated;
        this.entities = entities;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TotoTicketEvent entity = getItem(position);
        View rowView = convertView;
        // Rows carry no holder, so each bind looks up its views with findViewById.
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.toto_ticket_list_item, null);
        }
        TextView date = (TextView) rowView.findViewById(R.id.toto_ticket_date);
        date.setText(entity.getDate());

        View won = rowView.findViewById(R.id.toto_ticket_won);
        // Both branches set visibility, so a recycled row never keeps the marker state of the row
        // it showed before.
        if (calculated) {
            if (entity.isWon()) {
                won.setBackgroundResource(R.drawable.toto_ticket_event_won);
            } else {
                won.setBackgroundResource(R.drawable.toto_ticket_event_not_won);
            }
            won.setVisibility(View.VISIBLE);
        } else {
            won.setVisibility(View.GONE);
        }

        TextView eventName = (TextView) rowView.findViewById(R.id.toto_ticket_event_name);
        eventName.setText(entity.getEventName());
        // setPadding takes pixels, so this adds 4 px on the right edge only, separating the name
        // from the next column.
        eventName.setPadding(0, 0, 4, 0);

        TextView bet = (TextView) rowView.findViewById(R.id.toto_ticket_event_bet);
        bet.setText(entity.getBet());
        bet.setPadding(0, 0, 4, 0);

        TextView score = (TextView) rowView.findViewById(R.id.toto_ticket_event_score);
        score.setText(entity.getScore());

        // The position is compared with the list size on each bind; with 5 events, only position 4
        // gets the last-row stroke. Both branches set a background, so recycled rows are
        // corrected.
        if (position == entities.size() - 1) { // last bet
            rowView.setBackgroundResource(R.drawable.bet_coupon_stroke_last);
        } else {
            rowView.setBackgroundResource(R.drawable.bet_coupon_stroke_item);
        }

        return rowView;
    }
}

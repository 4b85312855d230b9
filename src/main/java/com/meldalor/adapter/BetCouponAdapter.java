/*
 * Fills the rows of a coupon, one CouponEvent per row: date, event name, bet name, quote, an
 * optional score, and a coloured result label picked from the event's result code. Child views are
 * looked up on every call, with no holder. The last row gets its own background drawable, so the
 * final item is stroked differently from the rest.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.CouponEvent;

import java.util.List;

public class BetCouponAdapter extends ArrayAdapter<CouponEvent> {
    /**
     * Same list as the one given to ArrayAdapter; used here only to find the last position.
     */
    private List<CouponEvent> entities;
    private Activity context;

    /**
     * Result codes matched against CouponEvent.getResult(); a value outside 0 to 4 matches no case
     * and leaves the label's text and colour as they were.
     */
    public static final int NOT_CALCULATED = 0;
    public static final int WIN = 1;
    public static final int RETURN = 2;
    public static final int LOOSE = 3;
    public static final int ANNULED = 4;


    public BetCouponAdapter(Activity context, List<CouponEvent> objects) {
        super(context, R.layout.bet_coupon_list_item, R.id.bet_coupon_date, objects);
        this.context = context;
        this.entities = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponEvent entity = getItem(position);
        final View view;
        // With no holder, every call below runs findViewById for each child view.
        if (convertView == null) { // если нет, то создаём
            view = context.getLayoutInflater().inflate(R.layout.bet_coupon_list_item, null);
        } else {
            view = convertView;
        }
        TextView date = (TextView) view.findViewById(R.id.bet_coupon_date);
        date.setText(entity.getDate());

        TextView eventName = (TextView) view.findViewById(R.id.bet_coupon_event_name);
        eventName.setText(entity.getEventName());
        // Padding values are in pixels: 4 px on the right of the event, bet and quote fields.
        eventName.setPadding(0, 0, 4, 0);

        TextView betName = (TextView) view.findViewById(R.id.bet_coupon_event_bet);
        betName.setText(entity.getBetName());
        betName.setPadding(0, 0, 4, 0);

        TextView quote = (TextView) view.findViewById(R.id.bet_coupon_event_quote);
        quote.setText(entity.getQuote());
        quote.setPadding(0, 0, 4, 0);

        TextView score = (TextView) view.findViewById(R.id.bet_coupon_event_score);
        // The score shows only when it is non-null and non-empty; otherwise GONE removes it from
        // the layout.
        if (entity.getScore() != null && !entity.getScore().equals("")) {
            score.setText(entity.getScore());
            score.setVisibility(View.VISIBLE);
        } else {
            score.setVisibility(View.GONE);
        }
        // Scores longer than 4 characters, for example "10:10" with 5, are set to 20 scaled
        // pixels; shorter scores keep whatever size the view already has.
        if (entity.getScore() != null && entity.getScore().length() > 4) {
            score.setTextSize(20);
        }

        TextView result = (TextView) view.findViewById(R.id.bet_coupon_event_result);
        switch (entity.getResult()) {
            case NOT_CALCULATED:
                result.setText(context.getString(R.string.bet_is_not_calculated));
                result.setTextColor(Color.GRAY);
                break;
            case WIN:
                result.setText(context.getString(R.string.win));
                result.setTextColor(Color.rgb(0xBB, 0xFF, 0x50));
                break;
            case RETURN:
                result.setText(context.getString(R.string.returned));
                result.setTextColor(Color.GRAY);
                break;
            case LOOSE:
                result.setText(context.getString(R.string.loose));
                result.setTextColor(Color.rgb(0xFF, 0x50, 0x00));
                break;
            case ANNULED:
                result.setText(context.getString(R.string.annuled));
                result.setTextColor(Color.GRAY);
                break;
        }
        // With 3 entities, position 2 gets bet_coupon_stroke_last, and positions 0 and 1 get
        // bet_coupon_stroke_item.
        if (position == entities.size() - 1) {
            view.setBackgroundResource(R.drawable.bet_coupon_stroke_last);
        } else {
            view.setBackgroundResource(R.drawable.bet_coupon_stroke_item);
        }

        return view;
    }
}

/*
 * Backs an expandable list of recommended events where each event is a group row with exactly one
 * child row holding its quote buttons. The events list is replaced through update, which first
 * compares each incoming event with the current one of the same id and marks changed scores,
 * quotes and parameters on the new objects. The group and child views then read those flags to
 * pick highlight colours. Quote buttons carry their quote and event as view tags, and a group
 * row's expand and event areas carry its holder and event.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Quote;
import com.meldalor.model.RecommendedEvent;
import com.meldalor.model.SportKind;
import com.meldalor.util.QuoteButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendedEventsAdapter extends BaseExpandableListAdapter {

    private final Activity context;
    /**
     * Replaced as a whole by update and never edited in place here; every getter below reads
     * whichever list is current.
     */
    private volatile List<RecommendedEvent> events;

    public RecommendedEventsAdapter(Activity context, List<RecommendedEvent> events) {
        this.context = context;
        this.events = events;
    }

    /**
     * Indexes events by id so update can find the previous version of each incoming event; with
     * duplicate ids the later entry in the list wins.
     */
    private HashMap<Integer, RecommendedEvent> createEventsMap(List<RecommendedEvent> events) {
        HashMap<Integer, RecommendedEvent> result = new HashMap<Integer, RecommendedEvent>();

        for (RecommendedEvent event : events) {
            result.put(event.getId(), event);
        }

        return result;
    }

    /**
     * Used for events that had no earlier version. Only the main quotes list gets both highlight
     * flags; hand and total quotes keep the flags they arrived with.
     */
    private void setAllQuotesUpdated(RecommendedEvent event) {
        for (Quote quote : event.quotes) {
            setQuoteUpdated(quote);
        }
    }

    private void setQuoteUpdated(Quote quote) {
        quote.setUpdated(true);
        quote.setParamUpdated(true);
    }

    /**
     * Flags are written only on the new event and its quotes, and the old event is only read. Each
     * quote group is matched only against the same group of the old event.
     */
    private void diffEvents(RecommendedEvent oldEvent, RecommendedEvent newEvent) {
        // scores
        diffScore(oldEvent, newEvent);
        // quotes
        diffQuotes(oldEvent.quotes, newEvent.quotes);
        // hand
        diffQuotes(oldEvent.hand, newEvent.hand);
        // total
        diffQuotes(oldEvent.total, newEvent.total);
    }

    /**
     * A null or empty old score marks the new score as updated. A present old score with an empty
     * new one returns without touching scoreUpdated, so the flag stays as the new object carried
     * it. Example: old "1:0" and new "2:0" give true; old "1:0" and new "1:0" give false.
     */
    private void diffScore(RecommendedEvent oldEvent, RecommendedEvent newEvent) {
        if (oldEvent.getScore() == null || oldEvent.getScore().equals("")) {
            newEvent.scoreUpdated = true;
        } else {
            if (newEvent.getScore() == null || newEvent.getScore().equals("")) {
                return;
            }

            newEvent.scoreUpdated = !oldEvent.getScore().equals(newEvent.getScore());
        }
    }

    /**
     * Quotes are matched by id. A match always recomputes paramUpdated, while updated is
     * recomputed only when both quote values are non-null and is otherwise left as it came. A new
     * quote with no match gets both flags set. Old quotes missing from the new list are ignored.
     */
    private void diffQuotes(List<Quote> oldQuotes, List<Quote> newQuotes) {
        for (Quote newQuote : newQuotes) {
            Quote oldQuote = getQuoteById(newQuote.getId(), oldQuotes);
            if (oldQuote != null) {
                boolean paramUpdated = !oldQuote.getParam().equals(newQuote.getParam());
                newQuote.setParamUpdated(paramUpdated);

                if (oldQuote.getQuote() != null && newQuote.getQuote() != null) {
                    boolean quoteUpdated = !oldQuote.getQuote().equals(newQuote.getQuote());
                    newQuote.setUpdated(quoteUpdated);
                }
            } else {
                setQuoteUpdated(newQuote);
            }
        }
    }

    /**
     * Linear scan returning the first quote with the id, or null, which diffQuotes treats as a new
     * quote.
     */
    private Quote getQuoteById(int id, List<Quote> quoteList) {
        for (Quote q : quoteList) {
            if (id == q.getId()) {
                return q;
            }
        }
        return null;
    }

    /**
     * Takes the complete fresh list; events absent from it drop out of the view. Diffing runs
     * against the current list before the swap, so flags describe only the change since the last
     * update. Nothing here notifies the list view, so rows keep showing old data until the adapter
     * is notified.
     */
    public void update(List<RecommendedEvent> newEvents) {
        HashMap<Integer, RecommendedEvent> eventsMap = createEventsMap(this.events);

        for (RecommendedEvent event : newEvents) {
            RecommendedEvent oldEvent = eventsMap.get(event.getId());
            if (oldEvent != null) {
                diffEvents(oldEvent, event);
            } else {
                setAllQuotesUpdated(event);
            }
        }

        this.events = newEvents;
    }

    @Override
    public int getGroupCount() {
        return events.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per event, and that child shows all of the event's quotes, so getChild returns
        // the event itself.
        return 1;
    }

    @Override
    public RecommendedEvent getGroup(int groupPosition) {
        return events.get(groupPosition);
    }

    @Override
    public RecommendedEvent getChild(int groupPosition, int childPosition) {
        return events.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return events.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids are event ids, so a group keeps its id across updates; the single child always
        // has id 0.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View child, ViewGroup viewGroup) {
        View retView;
        EventViewHolder vh;

        if (child == null) {
            retView = context.getLayoutInflater().inflate(R.layout.recommended_group_list_item, null);
            vh = new EventViewHolder();
            vh.sportKindIconView = (ImageView) retView.findViewById(R.id.sk_icon);
            vh.sportNameView = (TextView) retView.findViewById(R.id.sport_name);
            vh.eventNameView = (TextView) retView.findViewById(R.id.event_name);
            vh.eventLayout = retView.findViewById(R.id.event_layout);
            vh.expandLayout = retView.findViewById(R.id.expand_layout);
            vh.expandIcon = (ImageView) retView.findViewById(R.id.group_expand_icon);
            vh.eventScoreView = (TextView) retView.findViewById(R.id.score);

            retView.setTag(vh);
        } else {
            retView = child;
        }

        vh = (EventViewHolder) retView.getTag();
        vh.position = groupPosition;

        RecommendedEvent event = getGroup(groupPosition);
        vh.sportKindIconView.setImageResource(SportKind.getIconById(event.getSportKind()));
        vh.sportNameView.setText(event.getSportName());
        String eventName = String.format("%s (%s)", event.getName(), event.getDate());
        vh.eventNameView.setText(eventName);

        // A non-empty score uses the highlight colour when update flagged it and white otherwise;
        // an empty score clears the text.
        if (event.getScore() != null && !event.getScore().equals("")) {
            vh.eventScoreView.setText(event.getScore());
            if (event.scoreUpdated) {
                vh.eventScoreView.setTextColor(context.getResources().getColor(R.color.quote_updated));
            } else {
                vh.eventScoreView.setTextColor(Color.WHITE);
            }

        } else {
            vh.eventScoreView.setText("");
        }

        // Rebound on every call because recycled rows move between events, so code reading these
        // tags gets the current row's holder and event.
        vh.expandLayout.setTag(vh);
        vh.eventLayout.setTag(event);

        vh.expanded = isExpanded;
        // The icon follows the expanded state: cut_01 when open, cut_02 when closed.
        if (isExpanded) {
            vh.expandIcon.setImageResource(R.drawable.cut_01);
        } else {
            vh.expandIcon.setImageResource(R.drawable.cut_02);
        }

        return retView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View child, ViewGroup viewGroup) {
        View retView;
        QuotesViewHolder vh;

        if (child == null) {
            retView = context.getLayoutInflater().inflate(R.layout.recommended_child_list_item_full, null);
            vh = new QuotesViewHolder();
            vh.quotesLayout = (TableLayout) retView.findViewById(R.id.quotes_buttons);
            vh.handLayout = (TableLayout) retView.findViewById(R.id.hand_buttons);
            vh.totalLayout = (TableLayout) retView.findViewById(R.id.total_buttons);

            vh.handButton1 = (QuoteButton) retView.findViewById(R.id.hand_button_1);
            vh.handButton2 = (QuoteButton) retView.findViewById(R.id.hand_button_2);
            vh.totalButton1 = (QuoteButton) retView.findViewById(R.id.total_button_1);
            vh.totalButton2 = (QuoteButton) retView.findViewById(R.id.total_button_2);

            retView.setTag(vh);
        } else {
            retView = child;
        }

        vh = (QuotesViewHolder) retView.getTag();

        RecommendedEvent event = getGroup(groupPosition);
        if (event.quotes.size() > 0) {
            // Quote holds shared per-name state. It is reset here, each shown quote's name is
            // marked in the loop, and any name still unmarked afterwards gets its button disabled
            // and showing "-". The reset must come before the loop and the read after it.
            Quote.clearUpdatedButtons();
            for (Quote quote : event.quotes) {
                // Each quote's button is found through the view id that Quote maps from the quote
                // name.
                QuoteButton button = (QuoteButton) vh.quotesLayout.findViewById(Quote.getButtonResByName(quote.getName()));
                processQuote(button, quote, event, quote.getName());
                Quote.setUpdatedButtonByName(quote.getName(), true);
            }


            Map<String, Boolean> updatedButtons = Quote.getUpdatedButtonsByNames();
            for (String name : updatedButtons.keySet()) {
                boolean updated = updatedButtons.get(name);
                if (!updated) {
                    QuoteButton button = (QuoteButton) vh.quotesLayout.findViewById(Quote.getButtonResByName(name));
                    button.setEnabled(false);
                    button.setValue("-");
                }
            }

            vh.quotesLayout.setVisibility(View.VISIBLE);
        } else {
            vh.quotesLayout.setVisibility(View.GONE);
        }

        //вывод гандикапов
        if (event.hand.size() > 1) {
            Quote quote;
            String quoteText;

            // The first handicap button shows index 1. The second shows index 2 when there are
            // exactly three entries and index 3 when there are more. Example: with four handicaps,
            // indices 1 and 3 are shown. Index 0 is the title row, so with it alone the table is
            // hidden.
            quote = event.hand.get(1);
            quoteText = String.format("%s (%s)", quote.getName(), quote.getParam());
            processQuote(vh.handButton1, quote, event, quoteText);

            if (event.hand.size() > 2) {
                if (event.hand.size() == 3) {
                    quote = event.hand.get(2);
                } else {
                    quote = event.hand.get(3);
                }

                quoteText = String.format("%s (%s)", quote.getName(), quote.getParam());
                processQuote(vh.handButton2, quote, event, quoteText);
            } else {
                // With exactly two handicap entries the second button is blanked and disabled, so
                // a recycled row cannot keep an earlier event's quote there.
                vh.handButton2.setName("");
                vh.handButton2.setValue("-");
                vh.handButton2.setEnabled(false);
            }

            vh.handLayout.setVisibility(View.VISIBLE);
        } else {
            vh.handLayout.setVisibility(View.GONE);
        }


        //вывод тоталов
        if (event.total.size() > 1) {
            Quote secondTotal;
            Quote firstTotal;
            String quoteText = "";

            // Index 0 is skipped; the first total button shows index 1 and the second index 2.
            // Example: with two totals only index 1 is shown and the second button is disabled
            // with "-".
            firstTotal = event.total.get(1);
            quoteText = String.format("%s (%s)", firstTotal.getName(), firstTotal.getParam());
            processQuote(vh.totalButton1, firstTotal, event, quoteText);


            if (event.total.size() > 2) {
                secondTotal = event.total.get(2);
                quoteText = String.format("%s (%s)", secondTotal.getName(), secondTotal.getParam());
                processQuote(vh.totalButton2, secondTotal, event, quoteText);
            } else {
                vh.totalButton2.setName("");
                vh.totalButton2.setValue("-");
                vh.totalButton2.setEnabled(false);
            }

            vh.totalLayout.setVisibility(View.VISIBLE);
        } else {
            vh.totalLayout.setVisibility(View.GONE);
        }

        return retView;
    }

    /**
     * Binds one quote to a button: label, value, and the quote and event tags. A blocked quote
     * disables the button and uses the blocked colour for its value whatever its updated flag;
     * otherwise the value is highlighted when updated and black if not. The label colour follows
     * paramUpdated alone, even for blocked quotes.
     */
    private void processQuote(QuoteButton button, Quote quote, RecommendedEvent event, String buttonText) {
        button.setName(buttonText);
        button.setValue(quote.getQuote());
        button.setTag(R.id.quote_tag, quote);
        button.setTag(R.id.event_tag, event);

        Resources resources = context.getResources();

        button.setEnabled(!quote.isBlocked());

        if (quote.isBlocked()) {
            button.setValueTextColor(resources.getColor(R.color.quote_blocked));
        } else {
            if (quote.isUpdated()) {
                button.setValueTextColor(resources.getColor(R.color.quote_updated));
            } else {
                button.setValueTextColor(Color.BLACK);
            }
        }

        if (quote.isParamUpdated()) {
            button.setNameTextColor(resources.getColor(R.color.quote_updated));
        } else {
            button.setNameTextColor(Color.BLACK);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows never report themselves selectable; only their buttons carry the quote and
        // event.
        return false;
    }

    /**
     * Cached views for a group row, stored as the row's tag; position and expanded are rewritten
     * on every bind.
     */
    public static class EventViewHolder {
        public int position;
        public ImageView sportKindIconView;
        public TextView sportNameView;
        public TextView eventNameView;
        public TextView eventScoreView;
        public View eventLayout;
        public View expandLayout;
        public ImageView expandIcon;
        public boolean expanded;
    }

    /**
     * Cached views for a child row. The two handicap and two total buttons are fixed, while
     * main-quote buttons are looked up by id for each quote.
     */
    public static class QuotesViewHolder {
        public TableLayout quotesLayout;
        public TableLayout handLayout;
        public TableLayout totalLayout;

        public QuoteButton handButton1;
        public QuoteButton handButton2;

        public QuoteButton totalButton1;
        public QuoteButton totalButton2;
    }
}

/*
 * Shows recommended events, each with its first quote on a QuoteButton, and highlights what
 * changed since the previous list. update indexes the current events by "eventId-firstQuoteId" and
 * drops incoming events that have no quotes. For each remaining event it either compares it with
 * the matching old event or, if there is no match, marks all its quotes updated; only then does it
 * swap in the new list. The flags are set on the new objects, and getView reads them to colour the
 * score, the quote value and the quote name. The list field is volatile, so a list swapped in on
 * one thread is visible to readers on another.
 */
package com.meldalor.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.model.Quote;
import com.meldalor.model.RecommendedEvent;
import com.meldalor.model.SportKind;
import com.meldalor.util.QuoteButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PopularQuotesAdapter extends BaseAdapter
{
    private volatile List<RecommendedEvent> events;
    private final Activity context;


    public PopularQuotesAdapter(Activity activity, List<RecommendedEvent> events)
    {
        this.context = activity;
        this.events = events;
    }

    public static class ViewHolder
    {
        public LinearLayout eventLayout;
        public TextView eventName;
        public TextView sportName;
        public TextView scoreView;
        public ImageView sportKindIcon;
        public QuoteButton quoteButton;
    }

    @Override
    public int getCount()
    {
        return events.size();
    }

    @Override
    public RecommendedEvent getItem(int position)
    {
        return events.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder vh;

        if (view == null)
        {
            view = context.getLayoutInflater().inflate(R.layout.popular_quotes_list_item, null);

            vh = new ViewHolder();
            vh.eventLayout = (LinearLayout) view.findViewById(R.id.event_layout);
            vh.sportKindIcon = (ImageView) view.findViewById(R.id.sk_icon);
            vh.scoreView = (TextView) view.findViewById(R.id.score);
            vh.sportName = (TextView) view.findViewById(R.id.sport_name);
            vh.eventName = (TextView) view.findViewById(R.id.event_name);
            vh.quoteButton = (QuoteButton) view.findViewById(R.id.quote_button);

            view.setTag(vh);
        }

        vh = (ViewHolder) view.getTag();

        RecommendedEvent event = getItem(position);
        // Only the first quote is shown, so every event needs at least one; update guarantees this
        // for the lists it receives.
        Quote quote = event.quotes.get(0);

        // The layout carries its event as a tag, so code holding only that view can reach the
        // event.
        vh.eventLayout.setTag(event);
        vh.sportKindIcon.setImageResource(SportKind.getIconById(event.getSportKind()));
        vh.sportName.setText(event.getSportName());
        String eventName = String.format("%s (%s)", event.getName(), event.getDate());
        vh.eventName.setText(eventName);
        // The parameter is appended in parentheses only when it is present and non-empty. For
        // example, name "Total" and param "2.5" become "Total (2.5)".
        String quoteName =
                ((quote.getParam() == null) || quote.getParam().equals(""))
                        ? quote.getName()
                        : String.format("%s (%s)", quote.getName(), quote.getParam());

        processQuote(vh.quoteButton, quote, event, quoteName);
        // An empty score just clears the text and leaves the last colour in place. Otherwise the
        // scoreUpdated flag picks the highlight colour or white.
        if ((event.getScore() == null) || event.getScore().equals(""))
        {
            vh.scoreView.setText("");
        }
        else
        {
            vh.scoreView.setText(event.getScore());
            if (event.scoreUpdated)
            {
                vh.scoreView.setTextColor(context.getResources().getColor(R.color.quote_updated));
            }
            else
            {
                vh.scoreView.setTextColor(Color.WHITE);
            }
        }

        return view;
    }

    private void diffEvents(RecommendedEvent oldEvent, RecommendedEvent newEvent)
    {
        // Only the score and the first quote of each event are compared; later quotes keep
        // whatever flags they arrived with.
        diffScore(oldEvent, newEvent);
        diffQuote(oldEvent.quotes.get(0), newEvent.quotes.get(0));
    }

    private void diffQuote(Quote oldQuote, Quote newQuote)
    {
        // With no old quote to compare against, both the value and the parameter count as changed.
        if (oldQuote == null)
        {
            setQuoteUpdated(newQuote);
        }
        else
        {
            // When both parameters exist they are compared by content. Otherwise the comparison is
            // by reference: both null means unchanged, and exactly one null means changed.
            if ((newQuote.getParam() != null) && (oldQuote.getParam() != null))
            {
                newQuote.setParamUpdated(!oldQuote.getParam().equals(newQuote.getParam()));
            }
            else
            {
                newQuote.setParamUpdated(newQuote.getParam() != oldQuote.getParam());
            }

            // The value flag is set only when both values exist; otherwise the new quote keeps its
            // incoming updated flag.
            if ((oldQuote.getQuote() != null) && (newQuote.getQuote()) != null)
            {
                newQuote.setUpdated(!oldQuote.getQuote().equals(newQuote.getQuote()));
            }
        }
    }

    public void update(List<RecommendedEvent> events)
    {
        // The index is built from the list about to be replaced, so the comparison is against what
        // is currently shown.
        HashMap<String, RecommendedEvent> eventsMap = createEventsMap(this.events);

        for (Iterator<RecommendedEvent> it = events.iterator(); it.hasNext(); )
        {
            RecommendedEvent event = it.next();
            // Events without quotes have no quote to show, so they are dropped from the new list.
            if (event.quotes.size() == 0)
            {
                // Removes the event from the caller's list itself, so that list's iterator must
                // support remove.
                it.remove();
                continue;
            }
            // Uses the same key format as createEventsMap. An event whose first quote changed id
            // gets a different key and is treated as new; event 5 with quote 31 is keyed "5-31".
            RecommendedEvent oldEvent = eventsMap.get(String.format("%d-%d", event.getId(), event.quotes.get(0).getId()));
            if (oldEvent != null)
            {
                diffEvents(oldEvent, event);
            }
            else
            {
                setAllQuotesUpdated(event);
            }
        }
        // The swap happens only after every flag is set, so getView never sees a half-compared
        // list through this field.
        this.events = events;
    }

    private void setAllQuotesUpdated(RecommendedEvent event)
    {
        for (Quote quote : event.quotes)
        {
            setQuoteUpdated(quote);
        }
    }

    private void setQuoteUpdated(Quote quote)
    {
        quote.setUpdated(true);
        quote.setParamUpdated(true);
    }

    private HashMap<String, RecommendedEvent> createEventsMap(List<RecommendedEvent> events)
    {
        HashMap<String, RecommendedEvent> result = new HashMap<String, RecommendedEvent>();
        for (RecommendedEvent event : events)
        {
            // Each held event must have a first quote. If two events share a key, the later one
            // overwrites the earlier.
            result.put(String.format("%d-%d", event.getId(), event.quotes.get(0).getId()), event);
        }
        return result;
    }

    private void diffScore(RecommendedEvent oldEvent, RecommendedEvent newEvent)
    {
        // A missing old score marks the new score as updated, even when the new one is empty too.
        // If the old score exists and the new one is empty, scoreUpdated stays as the new event
        // arrived with it.
        if ((oldEvent.getScore() == null)||oldEvent.getScore().equals(""))
        {
            newEvent.scoreUpdated = true;
        }
        else
        if ((newEvent.getScore() != null) && !newEvent.getScore().equals(""))
        {
            newEvent.scoreUpdated = !oldEvent.getScore().equals(newEvent.getScore());
        }
    }


    private void processQuote(QuoteButton quoteButton, Quote quote, RecommendedEvent event, String quoteName)
    {
        quoteButton.setName(quoteName);
        quoteButton.setValue(quote.getQuote());
        // The quote and its event are attached under separate tag ids, so code holding only the
        // button can reach both.
        quoteButton.setTag(R.id.quote_tag, quote);
        quoteButton.setTag(R.id.event_tag, event);
        // A blocked quote disables the button. The value colour follows a priority: blocked colour
        // first, then the updated colour, otherwise black.
        quoteButton.setEnabled(!quote.isBlocked());

        Resources resources = context.getResources();

        if (quote.isBlocked())
        {
            quoteButton.setValueTextColor(resources.getColor(R.color.quote_blocked));
        }
        else if (quote.isUpdated())
        {
            quoteButton.setValueTextColor(resources.getColor(R.color.quote_updated));
        }
        else
        {
            quoteButton.setValueTextColor(Color.BLACK);
        }

        // The name colour depends only on the parameter flag, apart from the value colour above.
        if (quote.isParamUpdated())
        {
            quoteButton.setNameTextColor(resources.getColor(R.color.quote_updated));
        }
        else
        {
            quoteButton.setNameTextColor(Color.BLACK);
        }
    }
}

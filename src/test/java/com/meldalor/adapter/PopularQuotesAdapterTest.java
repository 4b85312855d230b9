/*
 * Builds the Top list adapter from one event with a quote, then updates it with a list that adds
 * event 1003, which has no quotes. The count must stay 1, and again after a row is rendered and
 * the list is reset.
 */
package com.meldalor.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.meldalor.AppTestSupport;
import com.meldalor.model.Quote;
import com.meldalor.model.RecommendedEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The Top list: each event is shown with its first quote. */
public class PopularQuotesAdapterTest extends AppTestSupport {

    private static RecommendedEvent event(int id, Quote... quotes) {
        RecommendedEvent event = new RecommendedEvent();
        event.setId(id);
        // A resizable copy; Arrays.asList on its own gives a fixed-size list.
        event.quotes = new ArrayList<Quote>(Arrays.asList(quotes));
        return event;
    }

    @Test
    public void updateDropsAnEventWithoutQuotes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Quote quote = new Quote();
        quote.setId(1);
        quote.setName("1");
        quote.setQuote("2.10");
        PopularQuotesAdapter adapter = new PopularQuotesAdapter(activity,
                new ArrayList<RecommendedEvent>(Collections.singletonList(event(1001, quote))));

        // Event 1003 has no quotes, so a count of 1 means only 1001 is left.
        adapter.update(new ArrayList<RecommendedEvent>(Arrays.asList(event(1001, quote), event(1003))));
        assertEquals(1, adapter.getCount());
        // Renders row 0 between updates; the second update must still leave one row.
        adapter.getView(0, null, null);
        adapter.update(new ArrayList<RecommendedEvent>(Collections.singletonList(event(1001, quote))));
        assertEquals(1, adapter.getCount());
    }
}

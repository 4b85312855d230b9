/*
 * Refreshes the quotes on PopularQuotesActivity by posting one bet for each shown event, each
 * built from the event's first quote. On a successful reply it drops events with no quotes, stores
 * the rest on the activity, and either refreshes the adapter or finishes the activity when none
 * remain. On an error it shows a dialog. startUpdate is called in both cases.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.PopularQuotesActivity;
import com.meldalor.model.Bet;
import com.meldalor.model.BetsRequestBody;
import com.meldalor.model.PopularQuotesResponse;
import com.meldalor.model.RecommendedEvent;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.JsonUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class PopularQuotesUpdateTask extends BaseTask<PopularQuotesResponse> {
    private final PopularQuotesActivity activity;
    private final List<RecommendedEvent> events;

    public PopularQuotesUpdateTask(PopularQuotesActivity activity, List<RecommendedEvent> events) {
        super(activity, true, false, true);
        this.activity = activity;
        this.events = events;
    }

    @Override
    protected PopularQuotesResponse doInBackground(Void... params) {
        final BetsRequestBody requestBody = new BetsRequestBody();
        final List<BetsRequestBody.BetWrapper> bets = new ArrayList<BetsRequestBody.BetWrapper>(events.size());
        for (RecommendedEvent event : events) {
            final Bet bet = new Bet();
            // Each event must have at least one quote, because only index 0 is read; an empty list
            // throws here.
            bet.setQuote(event.quotes.get(0));
            bet.setEvent(event);
            bet.setLineType(event.getLineType());
            bet.setRecommended(false);
            BetsRequestBody.BetWrapper betWrapper = new BetsRequestBody.BetWrapper(bet);
            bets.add(betWrapper);
        }
        // The body carries only bets; no auth is set on it for this request.
        requestBody.setBets(bets);

        final String url = HttpUtil.getUrl(activity, R.string.update_popular_quotes_url);
        final HttpPost request = new HttpPost(url);
        String requestBodyString = JsonUtil.serialize(requestBody);
        try {
            request.setEntity(new StringEntity(requestBodyString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        final boolean gzip = activity.getResources().getBoolean(R.bool.gzip);
        return HttpUtil.doRequest(request, PopularQuotesResponse.class, gzip);
    }

    @Override
    protected void onFinish(PopularQuotesResponse response) {
        if (response.getError() == null) {
            // Events without quotes are removed in place through the iterator, so the list stored
            // on the activity holds a first quote for each event if those events are sent again.
            final Iterator<RecommendedEvent> it = response.events.iterator();
            while (it.hasNext()) {
                final RecommendedEvent event = it.next();
                if (event.quotes == null || event.quotes.size() == 0) { // drop events without quotes
                    it.remove();
                }
            }
            activity.setEvents(response.events);
            // If filtering left nothing, the screen is closed instead of showing an empty adapter.
            if (response.events.size() > 0) {
                activity.getAdapter().update(response.events);
                activity.getAdapter().notifyDataSetChanged();
            } else {
                activity.finish();
            }
        } else {
            ErrorDialogUtil.showError(activity, activity.getString(R.string.bet_error_title),
                    response.getError().getMessage(), false);
        }

        // Called after both the success and the error branch, so updating continues either way.
        activity.startUpdate();
    }
}

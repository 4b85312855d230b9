/*
 * Loads the quotes of one event in the background and fills a QuotesActivity with them.
 * doInBackground builds a GET URL, either by event number or by line type and event id, and
 * records the send time. On a response without an error, onFinish copies the event header to the
 * activity and corrects the live timer by the elapsed round trip. It then recolors the quote
 * buttons, refreshes or creates the subcategory adapter, may reopen the bet dialog for the quote
 * it was given, and restarts periodic updates. sendTime is written in doInBackground and read in
 * onFinish, so the request must run before onFinish.
 */
package com.meldalor.task;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.meldalor.MeldalorApp;
import com.meldalor.R;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.adapter.SimpleSubcategoryListAdapter;
import com.meldalor.model.Error;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.LiveTimer;
import com.meldalor.model.Quote;
import com.meldalor.model.QuotesResponse;
import com.meldalor.model.Subcategory;
import com.meldalor.util.Authorization;
import com.meldalor.util.ErrorDialogUtil;
import com.meldalor.util.HttpUtil;
import com.meldalor.util.QuoteButton;
import com.meldalor.util.settings.Profile;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;

public class QuotesTask extends BaseTask<QuotesResponse> {

	private final QuotesActivity context;
	private int eventId;
	private Quote quote;
	private Event event;
	private LineType lineType;
	/**
	 * -1 means no event number: doInBackground then queries by lineType and eventId, and onFinish
	 * skips populateEventValues.
	 */
	private int eventNumber = -1;
	/**
	 * Set just before the request; onFinish subtracts it from the current time to get the delay
	 * handed to LiveTimer.fromString.
	 */
	private long sendTime;

	public QuotesTask(QuotesActivity context, LineType lineType, Event event, boolean updateContentTask) {
		super(context, true, false, updateContentTask);
		this.context = context;
		this.lineType = lineType;
		this.event = event;
		// A null event, as passed by the event-number constructor, leaves eventId at 0.
		if (event != null) {
			eventId = event.getId();
		}
	}

	/**
	 * The extra quote gets its bet dialog reopened after loading, but only if it is still among
	 * the main quotes or in the first type-2 subcategory.
	 */
	public QuotesTask(QuotesActivity context, LineType lineType, Event event, boolean updateContentTask, Quote quote) {
		this(context, lineType, event, updateContentTask);
		this.quote = quote;
	}

	/**
	 * lineType and event stay null here, so the request is built from eventNumber alone.
	 */
	public QuotesTask(QuotesActivity context, int eventNumber) {
		this(context, null, null, false);
		this.eventNumber = eventNumber;
	}

	@Override
	protected void onFinish(QuotesResponse response) {
		int currentapiVersion = Build.VERSION.SDK_INT;

		if (response.getError() == null) {

			context.setLineType(response.getLineType());

			context.setUpdatePeriod(response.getUpdate());

			// The name is shown only when the event has a non-zero parent id; otherwise it is
			// cleared.
			if (response.getEventParentId() != 0) {
				context.setName(response.getEventName());
			} else {
				context.setName("");
			}

			context.setEvent(response.getEvent());

			context.setLineType(response.getLineType());

			// Only tasks created by event number call populateEventValues, after setEvent and
			// setLineType have stored the response's event.
			if (eventNumber != -1) {
				context.populateEventValues();
			}

			context.setSport(response.getSport());

			context.setComment(response.getEventComment());

			context.setDatetime(response.getEventDate());

			if (context.lineType == LineType.LIVE) {
				context.findViewById(R.id.quotes_score_table).setVisibility(View.VISIBLE);
				String score = response.getEventScore();
				// The score is split at the first colon, so "2:1" gives team 1 "2" and team 2 "1";
				// an empty score clears both fields.
				if (score.equals("")) {
					context.setTeam1Score("");
					context.setTeam2Score("");
				} else {
					context.setTeam1Score(score.substring(0, score.indexOf(":")));
					context.setTeam2Score(score.substring(score.indexOf(":") + 1));
				}

				// For example, sent at 10000 ms and finished at 10750 ms gives 750 ms, which is
				// passed with the timer string so the timer covers the request delay.
				long delta = System.currentTimeMillis() - sendTime;

				LiveTimer timer = LiveTimer.fromString(response.getEventTimer(), delta);
				context.startTimer(timer);
			}

			context.setTeam1Text(response.getEventTeam1());
			context.setTeam2Text(response.getEventTeam2());

			// Reads context.event, which setEvent stored above, so that call must come first.
			processSubcategories(response.getSubcategories(), context.lineType, context.event.getId());

			// Marks the quotes blocked before the button loop reads isBlocked, so each main button
			// of a blocked event is disabled.
			if (response.isEventBlocked()) {
				processBlockedEvent(response.getQuotes(), response.getSubcategories());
			}

			List<Quote> quotes = response.getQuotes();

			// Resets the per-name flags; each quote below sets its own name to true, and names
			// still false afterwards are disabled and shown as "-".
			Quote.clearUpdatedButtons();

			if (quotes != null) {
				Quote quote1 = null;
				Quote quote2 = null;
				for (Quote q : quotes) {
					// The quotes named "1" and "2" are also handed to the activity as the two
					// teams' quotes.
					if (q.getName().equals("1")) {
						quote1 = q;
					} else if (q.getName().equals("2")) {
						quote2 = q;
					}
					QuoteButton button = (QuoteButton) context.findViewById(Quote.getButtonResByName(q.getName()));
					Quote.setUpdatedButtonByName(q.getName(), true);
					Resources resources = context.getResources();
					String newText = q.getQuote();
					if (q.isBlocked()) {
						button.setEnabled(false);
						button.setValueTextColor(resources.getColor(R.color.quote_blocked));
					} else {
						button.setEnabled(true);
						String oldText = button.getValue().toString();
						// Empty old text (first fill) and unchanged values are black; a changed
						// value such as "1.85" becoming "1.90" gets the quote_updated color.
						if (oldText.equals("")) {
							button.setValueTextColor(Color.BLACK);
						} else if (!oldText.equals(newText)) {
							button.setValueTextColor(resources.getColor(R.color.quote_updated));
						} else {
							button.setValueTextColor(Color.BLACK);
						}
					}
					button.setValue(newText);
					button.setTag(q);
				}

				context.setTeam1Quote(quote1);
				context.setTeam2Quote(quote2);

				// buttons that received no quote in this response are disabled
				Map<String, Boolean> updatedButtons = Quote.getUpdatedButtonsByNames();
				for (String name : updatedButtons.keySet()) {
					boolean updated = updatedButtons.get(name);
					if (!updated) {
						QuoteButton button = (QuoteButton) context.findViewById(Quote.getButtonResByName(name));
						button.setEnabled(false);
						button.setValue("-");
					}
				}
			}

			List<Subcategory> subcategories = response.getSubcategories();
			// Update runs that already have an adapter swap the data in place; any other run
			// installs a new adapter.
			if (isUpdateContentTask() && context.getExpandableListAdapter() != null) {
				SimpleSubcategoryListAdapter adapter = (SimpleSubcategoryListAdapter) context.getExpandableListAdapter();
				adapter.updateSubcategories(subcategories);
				adapter.notifyDataSetChanged();
			} else {
				context.setExpandableListAdapter(new SimpleSubcategoryListAdapter(context, subcategories));
			}

			// Default expansion runs only on the first load; update runs leave groups as the list
			// view has them.
			if (!isUpdateContentTask()) {
				expandDefaultSubcategories();
			}

			// Main quotes are checked first and open the dialog without a subcategory; otherwise
			// the first type-2 subcategory is searched. If neither holds the quote, no dialog
			// opens.
			if (quote != null) {
				if (quotes != null && quotes.contains(quote)) {
					showBetDialog(quote, event, null);
				} else {
					Subcategory total = findTotal(subcategories);
					if (total != null && total.getQuotes().contains(quote)) {
						showBetDialog(quote, event, total);
					}
				}
			}

			// TV needs a tv entry in the response, an authorized user and API level Honeycomb or
			// higher.
			if (response.getTv() != null && Authorization.getInstance().isAuthorized()) {
				if (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB) {
					context.enableTv(response.getTv());
				}
			}

			// Periodic updates restart only on success; the error branch shows a dialog and does
			// not restart them.
			context.startUpdate();
		} else {
			if (response.getError().getId() == Error.EVENT_FINISHED) {
				ErrorDialogUtil.showInfo(context, context.getString(R.string.info_window_title), response.getError().getMessage(), true);
			} else {
				ErrorDialogUtil.showError(context, context.getString(R.string.bet_error_title), response.getError().getMessage(), true);
			}
		}
	}

	private void expandDefaultSubcategories() {
		ExpandableListView listView = context.getExpandableListView();
		ExpandableListAdapter adapter = context.getExpandableListAdapter();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			Subcategory subcategory = (Subcategory) adapter.getGroup(i);
			if (subcategory.isExpanded()) {
				listView.expandGroup(i);
			}
		}
	}

	private void showBetDialog(Quote quote, Event event, Subcategory subcategory) {
		context.onBetClicked(true, quote, event, subcategory);
	}

	/**
	 * Returns the first subcategory of type 2, the same type processSubcategories expands under
	 * the total-expanded setting, or null if there is none.
	 */
	private Subcategory findTotal(List<Subcategory> subcategories) {
		Subcategory total = null;
		for (Subcategory sub : subcategories) {
			if (sub.getType() == 2) {
				total = sub;
				break;
			}
		}

		return total;
	}

	@Override
	protected QuotesResponse doInBackground(Void... params) {
		StringBuilder url = new StringBuilder(HttpUtil.getUrl(context, R.string.show_quotes_url));
		if (eventNumber != -1) {
			url.append("&eventNumber=").append(eventNumber);
		} else {
			url.append("&lineType=").append(lineType.getName());
			url.append("&eventId=").append(eventId);
		}
		boolean gzipped = context.getResources().getBoolean(R.bool.gzip);

		// Taken right before the request, so the delta measured in onFinish covers the request and
		// parsing.
		sendTime = System.currentTimeMillis();
		QuotesResponse response = HttpUtil.doRequest(new HttpGet(url.toString()), QuotesResponse.class, gzipped);
		return response;
	}

	/**
	 * Stamps the line type and event id on each subcategory, then walks its quotes. A zero-valued
	 * quote is a header: for example, "Total 2.5" (0), "Over" (1.9), "Under" (1.9) give Over and
	 * Under the subName "Total 2.5" until the next header. Quotes before any header keep their
	 * subName.
	 */
	private void processSubcategories(List<Subcategory> subcategories, LineType lineType, int eventId) {
		Profile profile = MeldalorApp.getCurrentProfile();
		for (Subcategory sc : subcategories) {
			sc.setLineType(lineType);
			sc.setEventId(eventId);
			for (Subcategory sub : subcategories) {
				// a quote with zero value is a header naming the quotes that follow it
				String subName = null;
				for (Quote quote : sub.getQuotes()) {
					if (quote.getValue() == 0) {
						subName = quote.getName();
					} else {
						if (subName != null) {
							quote.setSubName(subName);
						}
					}
				}
				// && binds tighter than ||, so this reads (total expanded and type 2) or (hand
				// expanded and type 1); expansion is only ever set here, never cleared.
				if (profile.isTotalExpanded() && sub.getType() == 2 || profile.isHandExpanded() && sub.getType() == 1) {
					sub.setExpanded(true);
				}
			}
		}
	}

	private void processBlockedEvent(List<Quote> mainQuotes, List<Subcategory> subcategories) {
		// Either list may be null and is then skipped.
		if (mainQuotes != null) {
			for (Quote q : mainQuotes) {
				q.setBlocked(true);
			}
		}

		if (subcategories != null) {
			for (Subcategory subcategory : subcategories) {
				List<Quote> subQuotes = subcategory.getQuotes();
				if (subQuotes != null && subQuotes.size() > 0) {
					for (Quote subQuote : subQuotes) {
						subQuote.setBlocked(true);
					}
				}
			}
		}
	}

	private void showDebugToast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}

}

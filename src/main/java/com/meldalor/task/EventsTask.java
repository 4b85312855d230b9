/*
 * Loads the events list for one line type and a set of sports over HTTP GET. Each event is linked
 * to its parent event and marked checked when it has a stored subscription. On completion the
 * events are grouped into sport-named sections in a SeparatedFilterableListAdapter. The
 * subscription database is opened in the constructor and closed at the end of doInBackground or on
 * cancel, so each instance can run only once.
 */
package com.meldalor.task;

import com.meldalor.R;
import com.meldalor.activity.EventsActivity;
import com.meldalor.adapter.EventsAdapter;
import com.meldalor.adapter.SeparatedFilterableListAdapter;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;
import com.meldalor.model.EventsResponse;
import com.meldalor.model.LineType;
import com.meldalor.util.HttpUtil;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class EventsTask extends BaseTask<EventsResponse> {

	private final EventsActivity context;
	private final int[] sports;
	private SubscriptionDBAdapter dbHelper;
	private final LineType lineType;
	private int minutes;

	public EventsTask(EventsActivity context, int[] sports, LineType lineType, boolean updateTask,
			int minutes) {
		super(context, true, true, updateTask);
		this.context = context;
		this.sports = sports;
		this.lineType = lineType;
		this.minutes = minutes;
		// The field is always null at this point, so every instance opens its own database
		// connection.
		if (dbHelper == null) {
			dbHelper = new SubscriptionDBAdapter(context);
			try {
				dbHelper.open();
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected EventsResponse doInBackground(Void... params) {
		// Parameters are added with '&', so the configured URL must already hold a query string.
		// For example, sports {1, 4} add "&lineType=<name>&sportId=1&sportId=4".
		StringBuilder urlBuilder = new StringBuilder(HttpUtil.getUrl(context, R.string.show_events_url));
		urlBuilder.append("&lineType=").append(lineType.getName());
		for (int sport : sports) {
			urlBuilder.append("&sportId=").append(sport);
		}
		EventsResponse response = HttpUtil.doRequest(new HttpGet(urlBuilder.toString()), EventsResponse.class,
				context.getResources().getBoolean(R.bool.gzip));
		// A null response or a null event list skips linking and marking, but the database is
		// still closed below.
		if ((response != null) && (response.getEvents() != null)) {
			processEvents(response.getEvents());
			for (Event ev : response.getEvents()) {
				if (dbHelper.isSubscriptionExist(ev)) {
					ev.setChecked(true);
				}
			}
		}
		// The connection is closed here after the lookups; onCancelled also closes it and clears
		// the field.
		dbHelper.close();
		return response;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	/**
	 * Links each child event (parentId not 0) to the nearest earlier top-level event. For
	 * parentIds 0, 5, 0, 7, events 1 and 3 get events 0 and 2 as parents. The first event is never
	 * given a parent, and a list of one or none is left as it is.
	 */
	private void processEvents(List<Event> events) {
		if (events.size() > 1) {
			Event prevEvent = events.get(0);
			for (int i = 1; i < events.size(); i++) {
				Event event = events.get(i);
				if (event.getParentId() != 0) {
					event.setParent(prevEvent);
				} else {
					prevEvent = event;
				}
			}
		}
	}

	@Override
	protected void onFinish(EventsResponse eventsResponse) {
		// eventsResponse is dereferenced at once, so a null result from doInBackground would throw
		// here.
		context.setUpdatePeriod(eventsResponse.getUpdate());
		List<Event> events = eventsResponse.getEvents();
		if (events != null && events.size() > 0) {
			context.hideEmptyListView();
			SeparatedFilterableListAdapter adapter;
			// Only an update task reuses the adapter already in place; a first load always builds
			// a new one.
			if (isUpdateContentTask() && (context.getListAdapter() != null)) {
				adapter = (SeparatedFilterableListAdapter) context.getListAdapter();
				adapter.clear();
			} else {
				adapter = new SeparatedFilterableListAdapter(context);
			}
			String sportName = events.get(0).getSportName() != null ? events.get(0).getSportName() : "";
			List<Event> newList = new LinkedList<Event>();
			// Consecutive runs with the same sport name become one section. Example: sports A, A,
			// B, A give sections A, B, A. An event with a null sport name stays in the current
			// section; events before the first sport name go under an empty header.
			for (int i = 0; i < events.size(); i++) {
				Event ev = events.get(i);
				if (!sportName.equals(ev.getSportName()) && ev.getSportName() != null) {
					adapter.addSection(sportName, new EventsAdapter(context, lineType, newList));
					newList = new LinkedList<Event>();
					newList.add(ev);
					sportName = ev.getSportName();
				} else {
					newList.add(ev);
				}
				if (i == events.size() - 1) {
					adapter.addSection(sportName, new EventsAdapter(context, lineType, newList));
				}
			}
			adapter.loadFilter();
			// A new adapter is installed. An update reuses the cleared existing one and only
			// notifies it.
			if (context.getListAdapter() != adapter) {
				context.setListAdapter(adapter);
				context.getListView().startLayoutAnimation();
			} else {
				adapter.notifyDataSetChanged();
			}
			// The time filter runs after the adapter is installed or refreshed, using the minutes
			// given at construction.
			adapter.filterByTime(minutes);
		} else {
			context.showEmptyListView();
		}
		// Periodic updates restart whether or not any events arrived.
		context.startUpdate();
	}
}

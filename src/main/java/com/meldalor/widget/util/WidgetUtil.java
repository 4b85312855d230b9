/*
 * Refreshes all the given app widgets from one randomly chosen live event. The event is fetched
 * once per call and the same one is shown on every widget. On success each widget gets the event
 * layout: teams, sport icon, score, timer, and either the 1/X/2 quotes or the total quotes, each
 * wired to open QuotesActivity. On failure each widget gets the blank layout with its error view
 * shown. Last, an alarm is set to run UpdateWidgetService again after the configured interval,
 * which keeps the refresh cycle going.
 */
package com.meldalor.widget.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.meldalor.R;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.LiveTimer;
import com.meldalor.model.Quote;
import com.meldalor.util.HttpUtil;
import com.meldalor.widget.UpdateWidgetService;
import com.meldalor.widget.model.RandomEventResponse;

import java.util.Calendar;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class WidgetUtil {

	public static void update(Context context, 
			int[] appWidgetIds, 
			AppWidgetManager appWidgetManager) {
		// With an empty id array nothing is fetched or drawn and no alarm is set, so the refresh
		// cycle ends.
		if (appWidgetIds.length > 0) {
			RandomEventResponse response = loadRandomEvent(context);

			RemoteViews remoteViews;
			for (int widgetId : appWidgetIds) {
				// Reset on each pass so a widget never reuses views built for the previous id.
				remoteViews = null;
				if (response != null) {
					Event event = response.getEvent();
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.stakes_widget_layout);

					Intent onLayoutClickIntent = new Intent(context, QuotesActivity.class);
					onLayoutClickIntent.putExtra("line-event", event);
					onLayoutClickIntent.putExtra("line-type",LineType.LIVE);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across all
					// widgets. Its extras are replaced by the latest event, which is the same for
					// every widget in one call.
					PendingIntent pi = PendingIntent.getActivity(context, 
							0, 
							onLayoutClickIntent, 
							PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setOnClickPendingIntent(R.id.teams_clickable, pi);

					remoteViews.setTextViewText(R.id.team1, event.getTeam1());

					int iconId = WidgetBallHelper.getIconById(event.getSportKind());
					remoteViews.setImageViewResource(R.id.sport_ball, iconId);

					remoteViews.setTextViewText(R.id.team2, event.getTeam2());

					remoteViews.setTextViewText(R.id.score, event.getScore());

					String timerStr = event.getTimer();

					// A null timer leaves timer_text as the layout defines it. A timer string that
					// cannot be parsed shows "--" instead.
					if (timerStr != null) {
						LiveTimer timer = LiveTimer.fromString(timerStr, 0);
						if (timer != null) {
							// One is added to the parsed minutes, so 44 minutes is displayed as
							// "45'".
							long minutes = timer.getMinutes()+1;
							remoteViews.setTextViewText(R.id.timer_text, String.format("%s'", minutes));
						} else {
							remoteViews.setTextViewText(R.id.timer_text, "--");
						}
					}

					// If any of the 1/X/2 quotes exists, the stakes row is shown and missing ones
					// become placeholders. If none exists, the total row is used. If there are no
					// quotes at all, both rows are hidden.
					if (response.getQuotes() != null && response.getQuotes().size() > 0) {
						if (response.getWin1Quote() != null ||
								response.getWin2Quote() != null ||
								response.getWinXQuote() != null) {
							setQuoteInWidget(context, event, response.getWin1Quote(), R.id.win_1, remoteViews, R.id.win_1_label, "1", R.id.win_1_btn, R.id.win_1_placeholder);
							setQuoteInWidget(context, event, response.getWinXQuote(), R.id.win_x, remoteViews, R.id.win_x_label, "X", R.id.win_x_btn, R.id.win_x_placeholder);
							setQuoteInWidget(context, event, response.getWin2Quote(), R.id.win_2, remoteViews, R.id.win_2_label, "2", R.id.win_2_btn, R.id.win_2_placeholder);
							remoteViews.setViewVisibility(R.id.stakes, View.VISIBLE);
							remoteViews.setViewVisibility(R.id.total, View.GONE);
						} else {
							updateTotalQuotes(context, response, event, remoteViews);
							remoteViews.setViewVisibility(R.id.total, View.VISIBLE);
							remoteViews.setViewVisibility(R.id.stakes, View.GONE);
						}
					} else {
						remoteViews.setViewVisibility(R.id.stakes, View.GONE);
						remoteViews.setViewVisibility(R.id.total, View.GONE);
					}
				} else {
					// A failed load, meaning offline, a null response or an error field, shows the
					// blank layout with its loading bar hidden and its error view shown.
					remoteViews = new RemoteViews(context.getPackageName(), R.layout.stakes_widget_blank_layout);
					remoteViews.setViewVisibility(R.id.loading_bar, View.GONE);
					remoteViews.setViewVisibility(R.id.error_view, View.VISIBLE);
				}

				if (remoteViews != null) {
					appWidgetManager.updateAppWidget(widgetId, remoteViews);
				}
			}
			
			Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
	        // Request code 0 and the same service give a PendingIntent equal to WidgetProvider's.
	        // FLAG_UPDATE_CURRENT puts the current ids into it, and am.set replaces any pending
	        // refresh. If the interval resource were 60, the service would run again 60 seconds
	        // from now.
	        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(), 
	        		0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(Calendar.SECOND, context.getResources().getInteger(R.integer.widget_stakes_update_interval_sec));
			
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
	}
	
	/**
	 * Returns null when offline, when doRequest gives null, or when either error field is set. The
	 * URL is host plus URI, and the response is never read as gzip, unlike the other requests.
	 */
	private static RandomEventResponse loadRandomEvent(Context context) {
		RandomEventResponse result = null;
		boolean isConnected = isInternetConnected(context);
		if (isConnected) {
			boolean gzipped = false;
			StringBuilder url = new StringBuilder(context.getString(R.string.host));
			url.append(context.getString(R.string.random_event_uri));
			HttpGet request = new HttpGet(url.toString());
			RandomEventResponse randomEventResponse = HttpUtil.doRequest(request, 
					RandomEventResponse.class, gzipped);
			if (randomEventResponse != null && randomEventResponse.getError() == null && randomEventResponse.getServerError() == null) {
				result = randomEventResponse;
			}
		}
		return result;
	}
	
	/**
	 * Uses the first quote whose name starts with the total label. The displayed value is the text
	 * after the name's first space, so a name "L 2.5" under label "L" shows "2.5". With no match,
	 * the total views keep their layout defaults.
	 */
	private static void updateTotalQuotes(Context context, RandomEventResponse response, 
			Event event, RemoteViews remoteViews) {
		List<Quote> quotes = response.getQuotes();
		String totalLabel = context.getString(R.string.total_label);
		Quote totalQuote = null; 
		for (Quote q : quotes) {
			if (q.getName().startsWith(totalLabel)) {
				totalQuote = q;
				break;
			}
		}
		if (totalQuote != null) {
			remoteViews.setTextViewText(R.id.total_label, totalLabel);
			String totalName = totalQuote.getName();
			String totalValue = totalName.substring(totalName.indexOf(' ')).trim();
			remoteViews.setTextViewText(R.id.total_value, totalValue);
			
			String totalBLabel = context.getString(R.string.total_b_label);
			// The over and under quotes are looked up by their label text. A missing one shows its
			// placeholder through setQuoteInWidget.
			Quote totalB = response.findQuoteByName(totalBLabel);
			setQuoteInWidget(context, event, totalB, R.id.total_b_value, remoteViews, R.id.total_b_label, 
					totalBLabel, R.id.total_b_btn, R.id.total_b_placeholder);
			
			String totalMLabel = context.getString(R.string.total_m_label);
			Quote totalM = response.findQuoteByName(totalMLabel);
			setQuoteInWidget(context, event, totalM, R.id.total_m_value, remoteViews, R.id.total_m_label, 
					totalMLabel, R.id.total_m_btn, R.id.total_m_placeholder);
		}
	}
	
	/**
	 * Fills or blanks one quote slot. A non-null quote shows its value and label, shows the button
	 * and hides the placeholder. Tapping the button opens QuotesActivity with the event, LIVE and
	 * that quote. A null quote clears both texts and swaps the button for the placeholder.
	 */
	private static void setQuoteInWidget(Context context, Event event, Quote quote,
			int quoteViewId, RemoteViews remoteViews, int labelViewId, String label, int btnId, int placeHolderId) {
		if (quote != null) {
			remoteViews.setTextViewText(quoteViewId, quote.getQuote());
			remoteViews.setTextViewText(labelViewId, label);
			remoteViews.setViewVisibility(btnId, View.VISIBLE);
			remoteViews.setViewVisibility(placeHolderId, View.GONE);
			Intent i = new Intent(context, QuotesActivity.class);
			i.putExtra("line-event", event);
			i.putExtra("line-type",LineType.LIVE);
			i.putExtra("quote", quote);
			// Extras do not make intents distinct, so each button uses its own view id as the
			// request code. Otherwise all buttons would share one PendingIntent carrying the last
			// quote.
			PendingIntent pi = PendingIntent.getActivity(context, btnId, i, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(btnId, pi);
		} else {
			remoteViews.setTextViewText(quoteViewId, "");
			remoteViews.setTextViewText(labelViewId, "");
			remoteViews.setViewVisibility(btnId, View.GONE);
			remoteViews.setViewVisibility(placeHolderId, View.VISIBLE);
		}
	}
	
	/**
	 * Connectivity is checked through HttpUtil before loadRandomEvent builds any request.
	 */
	private static boolean isInternetConnected(Context context) {
		return HttpUtil.isConnected(context);
	}
}

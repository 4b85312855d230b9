/*
 * Tests the home-screen widget against a line whose only live event is 1101. Creating a widget
 * through the shadow AppWidgetManager makes WidgetProvider start UpdateWidgetService.
 * runUpdateService then takes that service from the started-services queue, runs it by hand, and
 * returns the widget's view once it has changed. Across the tests this covers the teams, score and
 * 1X2 odds, clicks that open the quotes screen, a refresh fired by the widget's alarm, the total's
 * layout when the main quotes are withdrawn, and the error view when nothing is live.
 */
package com.meldalor.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.meldalor.AppTestSupport;
import com.meldalor.R;
import com.meldalor.activity.QuotesActivity;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.model.Quote;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class WidgetUpdateTest extends AppTestSupport {

    private Application app;
    private AppWidgetManager manager;

    /** A fresh line in which the only live event is 1101, Manchester United - Tottenham, 1:0. */
    @Before
    public void oneLiveEvent() throws InterruptedException {
        restartServer();
        server.state().finishEvent(2101, "3:2");
        server.state().finishEvent(4101, "2:0");
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    @Test
    public void widgetShowsTheLiveEventRefreshesAndOpensItsQuotes() throws Exception {
        // The id returned here is the key for reading the widget's current view from the manager.
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.stakes_widget_layout);
        View widget = runUpdateService(id);
        assertEquals("Manchester United", text(widget, R.id.team1));
        assertEquals("Tottenham", text(widget, R.id.team2));
        assertEquals("1:0", text(widget, R.id.score));
        assertEquals("1.45", text(widget, R.id.win_1));
        assertEquals("4.30", text(widget, R.id.win_x));
        assertEquals("7.50", text(widget, R.id.win_2));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.stakes).getVisibility());

        widget.findViewById(R.id.teams_clickable).performClick();
        Intent quotes = shadowOf(app).getNextStartedActivity();
        assertEquals(QuotesActivity.class.getName(), quotes.getComponent().getClassName());
        // The quotes screen receives the event under "line-event" and the line under "line-type",
        // here the live line.
        assertEquals(1101, ((Event) quotes.getSerializableExtra("line-event")).getId());
        assertEquals(LineType.LIVE, quotes.getSerializableExtra("line-type"));
        QuotesActivity screen = Robolectric.buildActivity(QuotesActivity.class, quotes).setup().get();
        // QuotesActivity fills its header asynchronously, so the test waits for the first team's
        // name.
        waitFor(() -> "Manchester United".equals(text(screen.getWindow().getDecorView(), R.id.quotes_team1)));

        widget.findViewById(R.id.win_x_btn).performClick();
        // The X button starts an activity whose "quote" extra is the draw quote.
        assertEquals("X", ((Quote) shadowOf(app).getNextStartedActivity().getSerializableExtra("quote")).getName());

        server.state().setScore(1101, "2:0");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // filterEquals compares the action, data, type, class and categories, not the extras. So
        // the widget's refresh alarm is found by its target service alone, whatever extras it
        // carries.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(alarm -> alarm.operation != null
                && shadowOf(alarm.operation).getSavedIntent().filterEquals(new Intent(app, UpdateWidgetService.class)))
                .findFirst().get());
        // The fired alarm queued another UpdateWidgetService start, and running it shows the new
        // score.
        assertEquals("2:0", text(runUpdateService(id), R.id.score));
    }

    @Test
    public void withoutMainQuotesTheTotalShowsWithAPlaceholderForTheMissingSide() throws Exception {
        // With 1, X, 2 and one side of the total withdrawn, only one side of the total is left to
        // show.
        for (int quote : new int[] {1, 2, 3, 12}) { // 1, X, 2 and the total's Under
            server.state().withdrawQuote(1101, quote);
        }
        View widget = newWidget();

        assertEquals(View.GONE, widget.findViewById(R.id.stakes).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.total).getVisibility());
        assertEquals("2.5", text(widget, R.id.total_value));
        assertEquals("1.65", text(widget, R.id.total_b_value));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.total_b_btn).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.total_b_placeholder).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.total_m_btn).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.total_m_placeholder).getVisibility());
    }

    @Test
    public void noLiveEventShowsTheErrorView() throws Exception {
        server.state().finishEvent(1101, "1:0");
        View widget = newWidget();

        assertEquals(View.VISIBLE, widget.findViewById(R.id.error_view).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.loading_bar).getVisibility());
    }

    /** A widget as the service that WidgetProvider's first update started left it. */
    private View newWidget() throws Exception {
        return runUpdateService(shadowOf(manager).createWidget(WidgetProvider.class, R.layout.stakes_widget_layout));
    }

    /**
     * Runs the UpdateWidgetService that WidgetProvider (or its alarm) started and returns the widget's
     * view once the service has rendered it.
     */
    private View runUpdateService(int id) throws Exception {
        Intent service;
        // Each started service is consumed from the queue until the widget's own one is reached;
        // services started earlier by the app are discarded on the way.
        do { // past the app's own services (subscriptions, lock)
            service = shadowOf(app).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(UpdateWidgetService.class.getName()));
        // The score is remembered because the service may update the existing view in place rather
        // than give a new one.
        View before = shadowOf(manager).getViewFor(id);
        String score = text(before, R.id.score);
        Robolectric.buildIntentService(UpdateWidgetService.class, service).create().startCommand(0, 1);
        // Done when the manager holds a different view object, or when the old view's score has
        // changed, for example from 1:0 to 2:0.
        waitFor(() -> shadowOf(manager).getViewFor(id) != before || !score.equals(text(before, R.id.score)));
        return shadowOf(manager).getViewFor(id);
    }

    private static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // null when the layout has no such view, so a missing label fails as a mismatch rather
        // than as an exception.
        return view == null ? null : view.getText().toString();
    }
}

/*
 * Shows per-team totals statistics as two lists side by side: a fixed team column and a table that
 * scrolls sideways under a header row. onCreate needs the championship, country and sport kind
 * extras, links the two lists so a touch on either is replayed on the other, hands the header
 * scroll view to the table scroll view, and starts a StatisticsTotalsTask. The row lists, row
 * heights and column widths are public fields that this class never assigns; the All, Home and
 * Away handlers read them to size the headers and swap in a table adapter for the chosen row set.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.StatisticsTotalsAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.model.StatisticsTotalsRow;
import com.meldalor.model.Team;
import com.meldalor.task.StatisticsTotalsTask;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.TableHorizontalScrollView;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsTotalsActivity extends MeldalorActivity {

    /**
     * These three values index columnWidths and pick one of totalRows, homeRows or awayRows, so
     * they must stay 0, 1 and 2.
     */
    public static final int TOTAL_TYPE = 0;
    public static final int HOME_TYPE = 1;
    public static final int AWAY_TYPE = 2;

    /**
     * Holds each event that one list has forwarded to the other until the receiving listener sees
     * it and removes it; the set is backed by a ConcurrentHashMap.
     */
    private final Set<MotionEvent> motionEventCache = Collections.newSetFromMap(new ConcurrentHashMap<MotionEvent, Boolean>());

    private ListView teamListView;
    private ListView tableListView;

    private TextView gamesCountView;
    private TextView averageView;
    private TextView gtView;
    private TextView ltView;
    private TextView evenView;
    private TextView unevenView;

    private HorizontalScrollView headersScrollView;

    private TableHorizontalScrollView tableScrollView;

    private Championship championship;

    private Country country;
    private SportKind sportKind;

    /**
     * One row list per type; all three are shown with the same rowHeights, so their rows line up
     * with the single team list.
     */
    public List<StatisticsTotalsRow> totalRows;
    public List<StatisticsTotalsRow> homeRows;
    public List<StatisticsTotalsRow> awayRows;

    public int[] rowHeights;
    /**
     * Indexed first by type and then by column 0 to 5, in the order of the six header views; each
     * value is used as a minimum width in ems.
     */
    public int[][] columnWidths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_totals);

        // The same three keys are passed on to StatisticsGamesActivity when a team is tapped.
        championship = (Championship) getIntent().getSerializableExtra("championship");
        country = (Country) getIntent().getSerializableExtra("country");
        sportKind = (SportKind) getIntent().getSerializableExtra("sport-kind");
        // All three extras are required; throwing here stops the activity before any view is
        // wired.
        if (championship == null || country == null || sportKind == null) {
            throw new IllegalStateException("Not enough data in extras");
        }

        gamesCountView = (TextView) findViewById(R.id.games_count);
        averageView = (TextView) findViewById(R.id.average);
        gtView = (TextView) findViewById(R.id.gt);
        ltView = (TextView) findViewById(R.id.lt);
        evenView = (TextView) findViewById(R.id.even);
        unevenView = (TextView) findViewById(R.id.uneven);

        teamListView = (ListView) findViewById(R.id.team_list);
        teamListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A real touch on the team list is marked and mirrored to the table list so both
                // scroll together. A forwarded one is only taken out of the cache, so events don't
                // bounce between the two lists.
                if (!motionEventCache.contains(event)) {
                    motionEventCache.add(event);
                    tableListView.dispatchTouchEvent(event);
                } else {
                    motionEventCache.remove(event);
                }
                // Returning false leaves the list to handle the event as usual, so it still
                // scrolls and clicks.
                return false;
            }
        });

        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the team list's adapter at the tapped position and cast
                // to Team.
                final Team team = (Team) teamListView.getAdapter().getItem(position);

                final Intent intent = new Intent(StatisticsTotalsActivity.this, StatisticsGamesActivity.class);
                intent.putExtra("championship", championship);
                intent.putExtra("country", country);
                intent.putExtra("sport-kind", sportKind);
                // Only the tapped team is added, under "team1", beside the three extras this
                // activity was started with.
                intent.putExtra("team1", team);

                startActivity(intent);
            }
        });

        tableListView = (ListView) findViewById(R.id.table_list);
        tableListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event must be marked before it is dispatched, so the team list's listener
                // sees it as forwarded and does not send it back. One the team list forwarded is
                // only taken out of the cache, or the team list would handle it twice.
                if (!motionEventCache.contains(event)) {
                    motionEventCache.add(event);
                    teamListView.dispatchTouchEvent(event);
                } else {
                    motionEventCache.remove(event);
                }
                return false;
            }
        });

        headersScrollView = (HorizontalScrollView) findViewById(R.id.header_scroll);
        headersScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch is consumed, so the user cannot scroll the header directly; its
                // position is left to the table scroll view it is handed to below.
                return true;
            }
        });

        tableScrollView = (TableHorizontalScrollView) findViewById(R.id.table_scroll);
        // Links the header to the table's scroll view, which is a custom
        // TableHorizontalScrollView.
        tableScrollView.setHeaderScrollView(headersScrollView);

        prepareTeamListViewAnimation();
        prepareTableListViewAnimation();

        // The task gets this activity, the championship, the sport kind and the value 2.5; the
        // country is not passed to it.
        final StatisticsTotalsTask fetchTask = new StatisticsTotalsTask(this, championship, sportKind, 2.5);
        fetchTask.execute();
    }

    /**
     * Requires columnWidths to be set, type to be 0, 1 or 2, and at least six widths for that
     * type; for example, HOME_TYPE reads columnWidths[1], and its first entry becomes the
     * games-count header's minimum ems.
     */
    public void initTableHeaders(int type) {
        int[] widths = columnWidths[type];
        gamesCountView.setMinEms(widths[0]);
        averageView.setMinEms(widths[1]);
        gtView.setMinEms(widths[2]);
        ltView.setMinEms(widths[3]);
        evenView.setMinEms(widths[4]);
        unevenView.setMinEms(widths[5]);
    }

    /**
     * Prepares animation when switching between {@link ListView}s.
     */
    private void prepareTeamListViewAnimation() {
        // Passing true makes both animations in the set share one interpolator.
        final AnimationSet animationSet = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(50);
        animationSet.addAnimation(animation);

        // Each team row fades in over 50 ms while it slides down over 100 ms from one row height
        // above its place.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        animationSet.addAnimation(animation);

        // The delay is a fraction of the set's 100 ms duration, so each row starts 50 ms after the
        // one before it.
        final LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f);
        teamListView.setLayoutAnimation(controller);
    }

    /**
     * Mirrors the team list's animation, but table rows slide in from one row width to the right.
     */
    private void prepareTableListViewAnimation() {
        final AnimationSet animationSet = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(50);
        animationSet.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(100);
        animationSet.addAnimation(animation);

        final LayoutAnimationController controller = new LayoutAnimationController(animationSet, 0.5f);
        tableListView.setLayoutAnimation(controller);
    }

    public ListView getTeamListView() {
        return teamListView;
    }

    public ListView getTableListView() {
        return tableListView;
    }

    public void onAllButtonClick(View view) {
        // Until columnWidths is set, the tap is ignored and the current view stays unchanged.
        if (columnWidths == null) {
            return;
        }
        initTableHeaders(TOTAL_TYPE);
        // Setting the team list's own adapter again resets that list along with the table list,
        // whose adapter is replaced next, so the rows of both stay paired.
        teamListView.setAdapter(teamListView.getAdapter());
        // A new adapter is built on each tap from the total rows, the shared row heights and the
        // total column widths.
        final StatisticsTotalsAdapter adapter = new StatisticsTotalsAdapter(StatisticsTotalsActivity.this,
                totalRows, rowHeights, columnWidths[TOTAL_TYPE]);
        tableListView.setAdapter(adapter);
    }

    public void onHomeButtonClick(View view) {
        if (columnWidths == null) {
            return;
        }
        // Follows onAllButtonClick, but with homeRows and columnWidths[HOME_TYPE].
        initTableHeaders(HOME_TYPE);
        teamListView.setAdapter(teamListView.getAdapter());
        final StatisticsTotalsAdapter adapter = new StatisticsTotalsAdapter(StatisticsTotalsActivity.this,
                homeRows, rowHeights, columnWidths[HOME_TYPE]);
        tableListView.setAdapter(adapter);
    }

    public void onAwayButtonClick(View view) {
        if (columnWidths == null) {
            return;
        }
        // Follows onAllButtonClick, but with awayRows and columnWidths[AWAY_TYPE].
        initTableHeaders(AWAY_TYPE);
        teamListView.setAdapter(teamListView.getAdapter());
        final StatisticsTotalsAdapter adapter = new StatisticsTotalsAdapter(StatisticsTotalsActivity.this,
                awayRows, rowHeights, columnWidths[AWAY_TYPE]);
        tableListView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // MenuUtil is asked first; only an item it does not handle reaches the base class.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The same shared menu resource is used here as on the subscriptions screen.
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }
}

/*
 * Shows series statistics for one championship as a two-part table: a fixed list of team names
 * and, beside it, a horizontally scrolling list of statistic columns under a header row. onCreate
 * reads the championship, country and sport kind from the launching intent, wires the views and
 * starts a StatisticsSeriesTask that is given this activity. The row lists, row heights and column
 * widths are public fields set from outside and only read here. Touches on either list are
 * mirrored to the other through a shared event cache so both move together. The All, Home and Away
 * handlers resize the headers and swap the table adapter once column widths exist, and tapping a
 * team opens its games.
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
import com.meldalor.adapter.StatisticsSeriesAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.model.StatisticsSeriesRow;
import com.meldalor.model.Team;
import com.meldalor.task.StatisticsSeriesTask;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.TableHorizontalScrollView;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsSeriesActivity extends MeldalorActivity {

    /**
     * Indexes into the first dimension of columnWidths and select which row list the table adapter
     * receives: total, home or away.
     */
    public static final int TOTAL_TYPE = 0;
    public static final int HOME_TYPE = 1;
    public static final int AWAY_TYPE = 2;
    /**
     * onCreate never assigns these, so they stay null until set from outside, and the button
     * handlers take a non-null columnWidths as the sign that all of them are ready.
     */
    public List<StatisticsSeriesRow> totalRows;
    public List<StatisticsSeriesRow> homeRows;
    public List<StatisticsSeriesRow> awayRows;
    /**
     * One height array is shared by all three views, while columnWidths holds a separate width
     * array per type, each needing at least the 11 entries initTableHeaders reads.
     */
    public int[] rowHeights;
    public int[][] columnWidths;
    /**
     * Holds events one list listener has forwarded to the other list, so the receiving listener
     * can tell them apart from the user's own touches; the ConcurrentHashMap backing lets adds and
     * removes go without extra locking.
     */
    private final Set<MotionEvent> motionEventCache = Collections.newSetFromMap(new ConcurrentHashMap<MotionEvent, Boolean>());
    private Championship championship;
    private Country country;
    private SportKind sportKind;
    private TextView winView;
    private TextView drawView;
    private TextView loseView;
    private TextView winDrawView;
    private TextView winLoseView;
    private TextView drawLoseView;
    private TextView totalGtView;
    private TextView totalLtView;
    private TextView totalEvenView;
    private TextView totalUnevenView;
    private TextView totalEqView;
    private ListView teamListView;
    private TableHorizontalScrollView tableScrollView;
    private ListView tableListView;
    private HorizontalScrollView headersScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_series);

        // All three extras are required and are also passed on to the games screen; if any is
        // missing the activity fails at once with IllegalStateException instead of later in the
        // task.
        championship = (Championship) getIntent().getSerializableExtra("championship");
        country = (Country) getIntent().getSerializableExtra("country");
        sportKind = (SportKind) getIntent().getSerializableExtra("sport-kind");
        if (championship == null || country == null || sportKind == null) {
            throw new IllegalStateException("Not enough data in extras");
        }

        winView = (TextView) findViewById(R.id.win);
        drawView = (TextView) findViewById(R.id.draw);
        loseView = (TextView) findViewById(R.id.lose);
        winDrawView = (TextView) findViewById(R.id.win_draw);
        winLoseView = (TextView) findViewById(R.id.win_lose);
        drawLoseView = (TextView) findViewById(R.id.draw_lose);
        totalGtView = (TextView) findViewById(R.id.total_gt);
        totalEqView = (TextView) findViewById(R.id.total_eq);
        totalLtView = (TextView) findViewById(R.id.total_lt);
        totalEvenView = (TextView) findViewById(R.id.total_even);
        totalUnevenView = (TextView) findViewById(R.id.total_uneven);

        teamListView = (ListView) findViewById(R.id.team_list);
        // This listener reads tableListView, which is assigned only further down; that works
        // because the field is read at touch time, after onCreate has finished.
        teamListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An event not in the cache came from the user on this list, so it is marked and
                // mirrored to the table. A cached event was forwarded by the table listener. It is
                // dropped from the cache instead of sent back, which would loop. Returning false
                // lets the list still scroll and click normally.
                if (!motionEventCache.contains(event)) {
                    motionEventCache.add(event);
                    tableListView.dispatchTouchEvent(event);
                } else {
                    motionEventCache.remove(event);
                }
                return false;
            }
        });
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the team list, so its adapter's items must be Team
                // objects; the chosen team goes out as team1 with the same three extras this
                // screen was opened with.
                Team team = (Team) teamListView.getAdapter().getItem(position);
                Intent intent = new Intent(StatisticsSeriesActivity.this, StatisticsGamesActivity.class);
                intent.putExtra("championship", championship);
                intent.putExtra("country", country);
                intent.putExtra("sport-kind", sportKind);
                intent.putExtra("team1", team);
                startActivity(intent);
            }
        });

        tableListView = (ListView) findViewById(R.id.table_list);
        tableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event is marked before forwarding so the team listener treats it as already
                // mirrored. One the team listener forwarded is only dropped from the cache, or the
                // team list would handle it twice.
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
        // Consuming every touch keeps the header strip from being scrolled by hand; it is handed
        // to the table scroll view on the next lines instead.
        headersScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tableScrollView = (TableHorizontalScrollView) findViewById(R.id.table_scroll);
        tableScrollView.setHeaderScrollView(headersScrollView);

        // Do setting up of Animation
        prepareTeamListViewAnimation();
        prepareTableListViewAnimation();

        // Runs after all views, listeners and animations are in place; the task gets this activity
        // with the championship and sport kind, but not the country.
        StatisticsSeriesTask statisticsSeriesTask = new StatisticsSeriesTask(this, championship, sportKind, 2.5);
        statisticsSeriesTask.execute();
    }

    /**
     * Sets each header's minimum width in ems from columnWidths[type], so type must be 0, 1 or 2
     * and the array needs indices 0 to 10. Widths below 2 are raised to 2: a width of 0 gives 2
     * ems, a width of 5 stays 5. Index 7 goes to totalEqView and 8 to totalLtView, an order that
     * differs from the field declarations.
     */
    public void initTableHeaders(int type) {
        int[] widths = columnWidths[type];
        winView.setMinEms(Math.max(widths[0], 2));
        drawView.setMinEms(Math.max(widths[1], 2));
        loseView.setMinEms(Math.max(widths[2], 2));
        winDrawView.setMinEms(Math.max(widths[3], 2));
        winLoseView.setMinEms(Math.max(widths[4], 2));
        drawLoseView.setMinEms(Math.max(widths[5], 2));
        totalGtView.setMinEms(Math.max(widths[6], 2));
        totalEqView.setMinEms(Math.max(widths[7], 2));
        totalLtView.setMinEms(Math.max(widths[8], 2));
        totalEvenView.setMinEms(Math.max(widths[9], 2));
        totalUnevenView.setMinEms(Math.max(widths[10], 2));
    }

    /**
     * Each team row fades in over 50 ms while sliding down from one row height above its place
     * over 100 ms, with one shared interpolator. The controller starts each next row half the
     * animation's duration after the previous one, so rows appear in turn.
     */
    private void prepareTeamListViewAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        teamListView.setLayoutAnimation(controller);
    }

    /**
     * Same fade as the team list, but table rows slide in from one row width to the right instead
     * of from above.
     */
    private void prepareTableListViewAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        tableListView.setLayoutAnimation(controller);
    }


    /**
     * Exposes the team list to callers outside the activity; code in this class uses the field
     * directly.
     */
    public ListView getTeamListView() {
        return teamListView;
    }

    public ListView getTableListView() {
        return tableListView;
    }

    /**
     * Does nothing until columnWidths is set. Otherwise it resizes the headers for the total view,
     * re-sets the team list's own adapter, which returns it to the first row, and gives the table
     * a new adapter over totalRows, so both lists start from the top together.
     */
    public void onAllButtonClick(View view) {
        if (columnWidths != null) {
            initTableHeaders(TOTAL_TYPE);
            teamListView.setAdapter(teamListView.getAdapter());
            StatisticsSeriesAdapter statisticSeriesAdapter
                    = new StatisticsSeriesAdapter(this, totalRows, rowHeights, columnWidths[TOTAL_TYPE]);
            tableListView.setAdapter(statisticSeriesAdapter);
        }
    }

    /**
     * Same steps as the All button, with homeRows and the home widths.
     */
    public void onHomeButtonClick(View view) {
        if (columnWidths != null) {
            initTableHeaders(HOME_TYPE);
            teamListView.setAdapter(teamListView.getAdapter());
            StatisticsSeriesAdapter statisticSeriesAdapter
                    = new StatisticsSeriesAdapter(this, homeRows, rowHeights, columnWidths[HOME_TYPE]);
            tableListView.setAdapter(statisticSeriesAdapter);
        }
    }

    /**
     * Same steps again, with awayRows and the away widths.
     */
    public void onAwayButtonClick(View view) {
        if (columnWidths != null) {
            initTableHeaders(AWAY_TYPE);
            teamListView.setAdapter(teamListView.getAdapter());
            StatisticsSeriesAdapter statisticSeriesAdapter
                    = new StatisticsSeriesAdapter(this, awayRows, rowHeights, columnWidths[AWAY_TYPE]);
            tableListView.setAdapter(statisticSeriesAdapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil gets the first chance at the item; the framework default runs only when it
        // reports the item unhandled.
        boolean handled = MenuUtil.menuItemClicked(this, item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu show.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }
}

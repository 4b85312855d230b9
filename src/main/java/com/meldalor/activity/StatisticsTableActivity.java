/*
 * Shows the standings table of one championship: team names in a fixed list on the left and
 * statistic columns in a horizontally scrolling list under a header row. onCreate reads the sport
 * kind, country and championship from the intent and maps the sport kind to a
 * StatisticsTableSportKind that decides which header columns stay visible. It then starts a
 * StatisticsTableTask with that mapping and this activity, while rows and fieldWidths are public
 * and set from outside. The All, Home and Away buttons record the current type, resize the headers
 * and rebuild the table adapter. Touches are mirrored between the two lists, and tapping a team
 * opens its games.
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
import com.meldalor.adapter.StatisticsTableAdapter;
import com.meldalor.model.Championship;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.model.StatisticsTableRow;
import com.meldalor.model.StatisticsTableSportKind;
import com.meldalor.model.Team;
import com.meldalor.task.StatisticsTableTask;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.TableHorizontalScrollView;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatisticsTableActivity extends MeldalorActivity {

    /**
     * Holds events the table listener has forwarded to the team list, so the team listener can
     * recognise them and not send them back.
     */
    private final Set<MotionEvent> motionEventCache = Collections.newSetFromMap(new ConcurrentHashMap<MotionEvent, Boolean>());
    /**
     * Null until set from outside; the buttons check rows alone before also reading fieldWidths,
     * which holds one width array per type, indexed by the adapter's type constants.
     */
    public List<StatisticsTableRow> rows;
    public int[][] fieldWidths;
    private Championship championship;
    private Country country;
    private SportKind sportKind;
    private StatisticsTableSportKind tableSportKind;
    /**
     * The current view; starts as total and is updated by each button before the headers and
     * adapter are rebuilt.
     */
    private int type = StatisticsTableAdapter.TOTAL_TYPE;
    public TextView teamNameView;
    public TextView playedView;
    public TextView wonView;
    public TextView wonOView;
    public TextView drawView;
    public TextView loseOView;
    public TextView loseView;
    public TextView faView;
    public TextView pointsView;
    private ListView teamListView;
    private TableHorizontalScrollView tableScrollView;
    private ListView tableListView;
    private HorizontalScrollView headersScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_table);

        sportKind = (SportKind) getIntent().getSerializableExtra("sport-kind");
        country = (Country) getIntent().getSerializableExtra("country");
        championship = (Championship) getIntent().getSerializableExtra("championship");
        // Missing any of the three extras ends the activity at once with IllegalStateException.
        if (sportKind == null || country == null || championship == null) {
            throw new IllegalStateException("Not enough data in extras");
        }

        teamListView = (ListView) findViewById(R.id.team_list);
        teamListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the table listener, this one does not add the event to the cache before
                // forwarding: the table listener adds it while sending it back here, and the
                // returned event is then found, removed and not forwarded again.
                if (!motionEventCache.contains(event)) {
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
                // The team list adapter's items must be Team objects; the team goes out as team1
                // together with this screen's three extras.
                Team team = (Team) teamListView.getAdapter().getItem(position);
                Intent intent = new Intent(StatisticsTableActivity.this, StatisticsGamesActivity.class);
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
                // Every table touch is marked before it reaches the team list, so the team
                // listener removes it from the cache instead of forwarding it back and starting a
                // loop.
                motionEventCache.add(event);
                teamListView.dispatchTouchEvent(event);
                return false;
            }
        });

        headersScrollView = (HorizontalScrollView) findViewById(R.id.header_scroll);
        // Swallowing all touches stops the header from being scrolled by hand; it is handed to the
        // table scroll view below.
        headersScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        tableScrollView = (TableHorizontalScrollView) findViewById(R.id.table_scroll);
        tableScrollView.setHeaderScrollView(headersScrollView);

        teamNameView = (TextView) findViewById(R.id.team_name);
        playedView = (TextView) findViewById(R.id.played);
        wonView = (TextView) findViewById(R.id.won);
        wonOView = (TextView) findViewById(R.id.won_o);
        drawView = (TextView) findViewById(R.id.draw);
        loseOView = (TextView) findViewById(R.id.lose_o);
        loseView = (TextView) findViewById(R.id.lose);
        faView = (TextView) findViewById(R.id.fa);
        pointsView = (TextView) findViewById(R.id.points);

        // Do setting up of Animation
        prepareTeamListViewAnimation();
        prepareTableListViewAnimation();
        // Must run before initHeaders and before the task is created. Both read tableSportKind,
        // which is null until now.
        initTableSportKind();
        initHeaders();

        // The task gets this activity with the championship, sport kind and table mapping; the
        // country is used only for the games screen.
        StatisticsTableTask statisticsTableTask = new StatisticsTableTask(this, championship, sportKind, tableSportKind);
        statisticsTableTask.execute();
    }

    /**
     * widths needs at least 8 entries, index 0 to 7 in column order from played to points, and the
     * team name header is not sized here. For example, widths[6] of 1 makes faView 2 ems wide,
     * while 4 keeps it at 4.
     */
    public void initHeaderWidths(int[] widths) {
        // Each header is at least 2 ems wide
        playedView.setMinEms(Math.max(widths[0], 2));
        wonView.setMinEms(Math.max(widths[1], 2));
        wonOView.setMinEms(Math.max(widths[2], 2));
        drawView.setMinEms(Math.max(widths[3], 2));
        loseOView.setMinEms(Math.max(widths[4], 2));
        loseView.setMinEms(Math.max(widths[5], 2));
        faView.setMinEms(Math.max(widths[6], 2));
        pointsView.setMinEms(Math.max(widths[7], 2));
    }

    private void initHeaders() {
        // Hides header columns the sport kind does not track. This runs once, since
        // tableSportKind is fixed after onCreate.
        if (!tableSportKind.played) {
            // Columns are only ever set to GONE here; nothing in this class makes them visible
            // again.
            playedView.setVisibility(View.GONE);
        }
        if (!tableSportKind.won) {
            wonView.setVisibility(View.GONE);
        }
        if (!tableSportKind.wo) {
            wonOView.setVisibility(View.GONE);
        }
        if (!tableSportKind.draw) {
            drawView.setVisibility(View.GONE);
        }
        if (!tableSportKind.lo) {
            loseOView.setVisibility(View.GONE);
        }
        if (!tableSportKind.lose) {
            loseView.setVisibility(View.GONE);
        }
        if (!tableSportKind.fa) {
            faView.setVisibility(View.GONE);
        }
        if (!tableSportKind.points) {
            pointsView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the sport kind id, narrowed to int, to its table layout: 1 football, 2 hockey, 3
     * basketball, 8 handball, 9 volleyball. Any other id, for example 5, falls through to the
     * default and uses FOOTBALL.
     */
    private void initTableSportKind() {
        long sportKindId = sportKind.getId();
        switch ((int) sportKindId) {
            case 1:
                tableSportKind = StatisticsTableSportKind.FOOTBALL;
                break;
            case 2:
                tableSportKind = StatisticsTableSportKind.HOCKEY;
                break;
            case 3:
                tableSportKind = StatisticsTableSportKind.BASKETBALL;
                break;
            case 9:
                tableSportKind = StatisticsTableSportKind.VOLLEYBALL;
                break;
            case 8:
                tableSportKind = StatisticsTableSportKind.HANDBALL;
                break;
            default:
                tableSportKind = StatisticsTableSportKind.FOOTBALL;
                break;
        }
    }

    /**
     * Team rows fade in over 50 ms and slide down from one row height above over 100 ms; the
     * controller staggers each row by half the animation's duration.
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
     * Table rows use the same fade but slide in from one row width to the right, so the statistics
     * enter sideways next to the names.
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
     * Public access to the lists for code outside the activity; methods here use the fields
     * directly.
     */
    public ListView getTeamListView() {
        return teamListView;
    }

    public ListView getTableListView() {
        return tableListView;
    }

    /**
     * Ignored until rows is set. The type is stored first, so the header widths and the new
     * adapter both use the total view; the adapter gets the whole fieldWidths array together with
     * the type. Re-setting the team list's own adapter returns it to the first row, in line with
     * the new table adapter.
     */
    public void onAllButtonClick(View view) {
        if (rows != null) {
            type = StatisticsTableAdapter.TOTAL_TYPE;
            initHeaderWidths(fieldWidths[type]);
            StatisticsTableAdapter adapter = new StatisticsTableAdapter(this, rows, fieldWidths, tableSportKind, type);
            teamListView.setAdapter(teamListView.getAdapter());
            tableListView.setAdapter(adapter);
        }
    }

    /**
     * Same sequence as the All button, with the home type.
     */
    public void onHomeButtonClick(View view) {
        if (rows != null) {
            type = StatisticsTableAdapter.HOME_TYPE;
            initHeaderWidths(fieldWidths[type]);
            StatisticsTableAdapter adapter = new StatisticsTableAdapter(this, rows, fieldWidths, tableSportKind, type);
            teamListView.setAdapter(teamListView.getAdapter());
            tableListView.setAdapter(adapter);
        }
    }

    /**
     * Same sequence again, with the away type.
     */
    public void onAwayButtonClick(View view) {
        if (rows != null) {
            type = StatisticsTableAdapter.AWAY_TYPE;
            initHeaderWidths(fieldWidths[type]);
            StatisticsTableAdapter adapter = new StatisticsTableAdapter(this, rows, fieldWidths, tableSportKind, type);
            teamListView.setAdapter(teamListView.getAdapter());
            tableListView.setAdapter(adapter);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil gets the item first; the framework default runs only when it is not handled.
        boolean handled = MenuUtil.menuItemClicked(this, item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }
}

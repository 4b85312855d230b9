/*
 * Shows a championship table as two side-by-side lists: team names in teamList and the row
 * statistics in tableList, plus a header strip above them. Touch listeners forward each touch from
 * one list to the other so they scroll together, and motionEventCache marks forwarded events so
 * none bounces back. onCreate requires the championship, country and sport kind extras, wires the
 * views, sets up row animations, then starts StatisticsChessTask with this activity. Tapping a
 * team opens StatisticsGamesActivity with that team as the filter.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.Championship;
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.model.Team;
import com.meldalor.task.StatisticsChessTask;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.TableHorizontalScrollView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Activity which contains the championship table
 */
public class StatisticsChessActivity extends MeldalorActivity {
    private Championship championship;
    private SportKind sportKind;
    private Country country;
    private ListView teamList;
    private ListView tableList;
    private ViewGroup tableHeaders;
    private HorizontalScrollView headersScrollView;
    private TableHorizontalScrollView tableHorizontalScrollView;
    /**
     * Holds the events tableList has just forwarded to teamList. An entry is added before
     * forwarding and removed when teamList's listener sees it, so the map is empty between
     * touches.
     */
    private final Map<MotionEvent, Boolean> motionEventCache = new ConcurrentHashMap<MotionEvent, Boolean>();

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stat_chess);

        // The extras come from the same keys the championship and country screens write; the sport
        // kind uses the literal "sport-kind" key rather than a constant.
        championship = (Championship)getIntent().getSerializableExtra(StatisticsChampionshipsActivity.CHAMPIONSHIP_KEY);
        country = (Country)getIntent().getSerializableExtra(StatisticsCountriesActivity.COUNTRY_KEY);
        sportKind = (SportKind)getIntent().getSerializableExtra("sport-kind");

        // A missing extra stops creation here, because the games screen opened from a team tap
        // needs all three values.
        if (championship == null || country == null || sportKind == null) {
            throw new IllegalStateException("Not enough data in extras");
        }

        tableHeaders = (ViewGroup) findViewById(R.id.table_headers);
        headersScrollView = (HorizontalScrollView) findViewById(R.id.headers_scroll);
        headersScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // Returning true consumes every touch on the header strip, so the user cannot
                // scroll it directly.
                return true;
            }
        });
        tableHorizontalScrollView = (TableHorizontalScrollView) findViewById(R.id.horizontal_scroll);
        tableHorizontalScrollView.setHeaderScrollView(headersScrollView);
        teamList = (ListView) findViewById(R.id.team_list);
        // Forwarding runs in both directions. Returning false from either listener lets each list
        // still handle the event itself.
        teamList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (!motionEventCache.containsKey(motionEvent)) {
                    // игнорим те, которые пришли от tableList
                    tableList.dispatchTouchEvent(motionEvent);
                } else {
                    motionEventCache.remove(motionEvent);
                }

                return false;
            }
        });

        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Reads the row from teamList's own adapter; tableList rows are not consulted.
                Team team = (Team) teamList.getAdapter().getItem(position);
                Intent intent = new Intent(StatisticsChessActivity.this, StatisticsGamesActivity.class);
                intent.putExtra(StatisticsChampionshipsActivity.CHAMPIONSHIP_KEY, championship);
                intent.putExtra(StatisticsCountriesActivity.COUNTRY_KEY, country);
                intent.putExtra("sport-kind", sportKind);
                // Only TEAM1_KEY is set, so the games screen receives one team and no second team.
                intent.putExtra(StatisticsGamesActivity.TEAM1_KEY, team);
                startActivity(intent);
            }
        });

        tableList = (ListView) findViewById(R.id.table_list);
        tableList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // The event must be cached before dispatch, since teamList's listener checks the
                // cache while the dispatch call is still running.
                motionEventCache.put(motionEvent, true);
                teamList.dispatchTouchEvent(motionEvent);

                return false;
            }
        });

        // Both controllers are set before the task starts, so they are already in place when rows
        // first appear.
        prepareTeamListViewAnimation();
        prepareTableListViewAnimation();

        // The task receives this activity itself; the public getters below are how code holding
        // the activity reaches the two lists and the header group.
        StatisticsChessTask statisticsChessTask = new StatisticsChessTask(this, championship, sportKind);
        statisticsChessTask.execute();
    }

    private void prepareTeamListViewAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        // Each team row fades in while sliding down from one row height above its place (-1.0 of
        // its own height on Y).
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        // A 0.5 delay starts each row half the animation's duration after the row before it,
        // giving a cascade.
        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        teamList.setLayoutAnimation(controller);
    }

    private void prepareTableListViewAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(50);
        set.addAnimation(animation);

        // Table rows instead slide in from the right by their own width (1.0 on X), so the two
        // lists enter from different sides.
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );

        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.5f);
        tableList.setLayoutAnimation(controller);
    }

    public ListView getTeamList() {
        return teamList;
    }

    public ListView getTableList() {
        return tableList;
    }

    public ViewGroup getTableHeaders() {
        return tableHeaders;
    }

    /**
     * Implement this method to handle menu item selections. Remember to refer
     * to the super class for cases that you are not interested.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to proceed,
     *         true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The shared menu handler gets the first chance; the superclass handles the item only when
        // MenuUtil reports it unhandled.
        boolean handled = MenuUtil.menuItemClicked(this, item);

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     *
     * @param menu The options menu in which the items are placed
     * @return true for the menu to be displayed
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);

        return true;
    }
}

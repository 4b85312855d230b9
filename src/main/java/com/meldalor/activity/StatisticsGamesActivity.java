package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.model.Championship;
import com.meldalor.model.Country;
import com.meldalor.model.Game;
import com.meldalor.model.SportKind;
import com.meldalor.model.Team;
import com.meldalor.task.StatisticsGamesTask;
import com.meldalor.util.CustomFastScrollView;
import com.meldalor.util.MenuUtil;

/**
 * Lists the games of a championship, optionally filtered by one or two teams. A tap or long press
 * on a game offers a filter menu, and picking an entry opens another instance of this screen with
 * that filter.
 */
public class StatisticsGamesActivity extends MeldalorActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * TEAM1_KEY holds a single-team filter or the first team of a pair. TEAM2_KEY is set only
     * together with TEAM1_KEY.
     */
    public static final String TEAM1_KEY = "team1";
    public static final String TEAM2_KEY = "team2";

    /**
     * Context menu item ids, matched in onContextItemSelected. They must stay distinct from each
     * other.
     */
    public static final int FIRST_TEAM_ITEM = 101;
    public static final int SECOND_TEAM_ITEM = 102;
    public static final int BOTH_TEAM_ITEM = 103;

    public static final int PAGE_SIZE = 20;

    private SportKind sportKind;
    private Championship championship;
    private Country country;
    private ListView listView;
    private CustomFastScrollView scrollView;
    private View emptyListView;
    /**
     * Game whose row was last tapped or long-pressed. onCreateContextMenu reads its teams, so it
     * must be set before the menu is built.
     */
    private Game currentSelectedGame;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stat_games);

        championship = (Championship)getIntent().getSerializableExtra(StatisticsChampionshipsActivity.CHAMPIONSHIP_KEY);
        country = (Country)getIntent().getSerializableExtra(StatisticsCountriesActivity.COUNTRY_KEY);
        sportKind = (SportKind)getIntent().getSerializableExtra("sport-kind");

        if (championship == null || country == null || sportKind == null) {
            throw new IllegalStateException("Not enough data in extras");
        }

        scrollView = (CustomFastScrollView) findViewById(R.id.fast_scroll_view);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Registering lets a long press open the filter menu. A plain tap opens the same menu from
        // onItemClick.
        registerForContextMenu(listView);
        listView.setOnItemLongClickListener(this);

        emptyListView = findViewById(R.id.list_empty);

        prepareListViewAnimation();

        // Both team extras are optional; either may be null and is passed to the task as it is.
        Team team1 = (Team)getIntent().getSerializableExtra(StatisticsGamesActivity.TEAM1_KEY);
        Team team2 = (Team)getIntent().getSerializableExtra(StatisticsGamesActivity.TEAM2_KEY);

        StatisticsGamesTask task = new StatisticsGamesTask(this, scrollView, championship, sportKind, team1, team2);
        task.execute();
    }

    /**
     * The placeholder swaps with scrollView, not with listView.
     */
    public void showEmptyListView() {
        scrollView.setVisibility(View.GONE);
        emptyListView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyListView() {
        emptyListView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Called when a context menu for the {@code view} is about to be shown.
     * Unlike {@link #onCreateOptionsMenu(android.view.Menu)}, this will be called every
     * time the context menu is about to be shown and should be populated for
     * the view (or item inside the view for {@link android.widget.AdapterView} subclasses,
     * this can be found in the {@code menuInfo})).
     *
     * @param menu The context menu that is being built
     * @param v The view for which the context menu is being built
     * @param menuInfo Extra information about the item for which the
     *            context menu should be shown. This information will vary
     *            depending on the class of v.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The first two entries are titled with the team names of currentSelectedGame.
        menu.setHeaderTitle(R.string.stat_games_filter_title);
        menu.add(Menu.NONE, FIRST_TEAM_ITEM, Menu.NONE, currentSelectedGame.getTeam1().getName());
        menu.add(Menu.NONE, SECOND_TEAM_ITEM, Menu.NONE, currentSelectedGame.getTeam2().getName());
        menu.add(Menu.NONE, BOTH_TEAM_ITEM, Menu.NONE, R.string.stat_games_filter_two_teams);
    }

    /**
     * This hook is called whenever an item in a context menu is selected.
     * Opens the games list filtered by the chosen team or by both teams
     * of the selected game.
     *
     * @param item The context menu item that was selected.
     * @return boolean Return false to allow normal context menu processing to
     *         proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int itemId = item.getItemId();

        // The base intent carries the same championship, country and sport kind, so the new screen
        // passes its extras check.
        Intent intent = new Intent(this, StatisticsGamesActivity.class);
        intent.putExtra(StatisticsChampionshipsActivity.CHAMPIONSHIP_KEY, championship);
        intent.putExtra(StatisticsCountriesActivity.COUNTRY_KEY, country);
        intent.putExtra("sport-kind", sportKind);

        switch (itemId) {
            case FIRST_TEAM_ITEM:
                intent.putExtra(StatisticsGamesActivity.TEAM1_KEY, currentSelectedGame.getTeam1());
                break;
            case SECOND_TEAM_ITEM:
                // The second team is sent under TEAM1_KEY, because a single-team filter is always
                // read from that key.
                intent.putExtra(StatisticsGamesActivity.TEAM1_KEY, currentSelectedGame.getTeam2());
                break;
            case BOTH_TEAM_ITEM:
                intent.putExtra(StatisticsGamesActivity.TEAM1_KEY, currentSelectedGame.getTeam1());
                intent.putExtra(StatisticsGamesActivity.TEAM2_KEY, currentSelectedGame.getTeam2());
                break;
            // Any other id opens the list with no team filter.
            default:
                break;
        }

        startActivity(intent);

        return true;
    }

    /**
     * Rows fade in over 50 ms while sliding down from one own height above. They are staggered by
     * 0.5 × 100 ms, so row 1 starts at 50 ms.
     */
    private void prepareListViewAnimation() {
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
        listView.setLayoutAnimation(controller);
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p/>
     * Implementers can call getItemAtPosition(position) if they need
     * to access the data associated with the selected item.
     *
     * @param parent The AdapterView where the click happened.
     * @param view The view within the AdapterView that was clicked (this
     *            will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Game game = (Game)parent.getItemAtPosition(position);
        // Set before opening the menu, because the menu reads it while being built.
        currentSelectedGame = game;
        openContextMenu(view);
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked and held.
     *
     * @param parent The AbsListView where the click happened
     * @param view The view within the AbsListView that was clicked
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     * @return true if the callback consumed the long click, false otherwise
     */
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Game game = (Game)parent.getItemAtPosition(position);
        currentSelectedGame = game;
        // Returning false leaves the long press unconsumed, so the registered context menu still
        // opens for this game.
        return false;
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
        // The shared app menu gets the first chance; only unhandled items fall through to the
        // default handling.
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

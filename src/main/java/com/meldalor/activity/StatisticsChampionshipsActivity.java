package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.meldalor.model.SportKind;
import com.meldalor.task.StatisticsChampionshipsTask;
import com.meldalor.util.MenuUtil;

/**
 * Lists the championships of one sport kind and country. Tapping one opens the statistics types
 * for it. The "sport-kind" and COUNTRY_KEY extras are required.
 */
public class StatisticsChampionshipsActivity extends MeldalorActivity implements AdapterView.OnItemClickListener {
    /**
     * Key under which the chosen Championship is passed on. The chess and games screens read it
     * with this same constant.
     */
    public static final String CHAMPIONSHIP_KEY = "championship";

    private SportKind sportKind;
    private Country country;
    private ListView listView;
    private StatisticsChampionshipsTask task;
    private View emptyListView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stat_championships);

        // "sport-kind" is a literal key shared by every statistics screen. It must be spelled the
        // same wherever it is put or read.
        sportKind = (SportKind)getIntent().getSerializableExtra("sport-kind");
        country = (Country)getIntent().getSerializableExtra(StatisticsCountriesActivity.COUNTRY_KEY);

        // Creation fails at once when either filter is missing, because the task below needs both.
        if (sportKind == null || country == null) {
            throw new IllegalStateException("No data in intent");
        }

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        emptyListView = findViewById(R.id.list_empty);

        // This must come after listView is looked up, because the animation is attached to it.
        prepareListViewAnimation();

        task = new StatisticsChampionshipsTask(this, sportKind, country);
        task.execute();
    }

    /**
     * Swaps the list for the placeholder, so exactly one of the two is visible.
     */
    public void showEmptyListView() {
        listView.setVisibility(View.GONE);
        emptyListView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyListView() {
        emptyListView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Each row fades in over 50 ms while sliding down from one own height above its place. The 0.5
     * delay applies to the 100 ms set, so rows start 50 ms apart: row 0 at 0 ms, row 2 at 100 ms.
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

    public ListView getListView() {
        return listView;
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
        Championship championship = (Championship)parent.getItemAtPosition(position);
        Intent intent = new Intent(this, StatisticsTypesActivity.class);
        intent.putExtra(CHAMPIONSHIP_KEY, championship);
        // Country and sport kind are forwarded so the next screen can keep passing them along.
        intent.putExtra(StatisticsCountriesActivity.COUNTRY_KEY, country);
        intent.putExtra("sport-kind", sportKind);

        startActivity(intent);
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
        // The shared app menu gets the first chance; only items it leaves unhandled reach the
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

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
import com.meldalor.model.Country;
import com.meldalor.model.SportKind;
import com.meldalor.task.StatisticsCountriesTask;
import com.meldalor.util.MenuUtil;

/**
 * First statistics screen: the countries for one sport kind. Tapping a country opens its
 * championships. The "sport-kind" extra is required.
 */
public class StatisticsCountriesActivity extends MeldalorActivity implements AdapterView.OnItemClickListener {
    /**
     * Key for the chosen Country. Every later statistics screen reads it and forwards it under
     * this key.
     */
    public static final String COUNTRY_KEY = "country";

    private SportKind sportKind;
    private ListView listView;
    private View emptyListView;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stat_countries);

        sportKind = (SportKind)getIntent().getSerializableExtra("sport-kind");

        // Creation fails at once rather than loading countries with no sport kind.
        if (sportKind == null) {
            throw new IllegalStateException("No sportKind in activity extra");
        }

        listView = (ListView) findViewById(android.R.id.list);
        emptyListView = findViewById(R.id.list_empty);

        // This screen itself handles taps, in onItemClick below.
        listView.setOnItemClickListener(this);

        prepareListViewAnimation();

        StatisticsCountriesTask task = new StatisticsCountriesTask(this, sportKind);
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

    public ListView getListView() {
        return listView;
    }

    /**
     * Rows fade in over 50 ms while dropping from one own height above. The 0.5 delay of the 100
     * ms set starts row n at n × 50 ms.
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
        Country country = (Country)parent.getItemAtPosition(position);
        Intent intent = new Intent(this, StatisticsChampionshipsActivity.class);
        // Sport kind and country are exactly what StatisticsChampionshipsActivity requires, and it
        // throws without them.
        intent.putExtra("sport-kind", sportKind);
        intent.putExtra(COUNTRY_KEY, country);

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
        // The shared app menu gets the first chance; the default handling sees only what it
        // leaves.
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

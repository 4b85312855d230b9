/*
 * Lists the kinds of statistics for one championship, taken from the stat_type string array. A tap
 * opens the screen at the same position in TYPE_ACTIVITIES, with this screen's extras copied onto
 * the new intent. The list position is the only link between the array resource and the class
 * array, so their orders must match. Menu taps go to MenuUtil first, then to the default handling.
 */
package com.meldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.util.MenuUtil;

/**
 * The kinds of statistics of one championship. Each row opens its screen with this screen's
 * extras ("championship", "country" and "sport-kind") passed on unchanged.
 */
public class StatisticsTypesActivity extends MeldalorActivity implements AdapterView.OnItemClickListener {

    /**
     * One screen per item of the stat_type array, in the array's order.
     */
    private static final Class<?>[] TYPE_ACTIVITIES = {
            StatisticsTableActivity.class,
            StatisticsChessActivity.class,
            StatisticsGamesActivity.class,
            StatisticsSeriesActivity.class,
            StatisticsTotalsActivity.class
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.stat_types);

        ListView listView = (ListView) findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.stat_simple_list_item, R.id.item_text_view,
                getResources().getStringArray(R.array.stat_type)));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The position indexes TYPE_ACTIVITIES directly, so tapping the third row (position 2)
        // opens StatisticsGamesActivity. If stat_type held more items than the five classes, a tap
        // past the end would throw ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(this, TYPE_ACTIVITIES[position]);
        // Copies every extra of the intent that started this screen, so this class never reads or
        // checks them itself.
        intent.putExtras(getIntent());

        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = MenuUtil.menuItemClicked(this, item);

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);

        return true;
    }
}

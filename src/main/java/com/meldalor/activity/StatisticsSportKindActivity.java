/*
 * Lists the sport kinds available for statistics and opens the countries screen for the one
 * tapped. onCreate sets up the list, its entry animation and the click listener, then starts a
 * StatisticsSportKindsTask with this activity. Filling the list and switching between it and the
 * empty view are left to public methods that the activity itself never calls.
 */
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
import com.meldalor.model.SportKind;
import com.meldalor.task.StatisticsSportKindsTask;
import com.meldalor.util.MenuUtil;

public class StatisticsSportKindActivity extends MeldalorActivity implements AdapterView.OnItemClickListener {

    /**
     * Extra key for the chosen sport kind; StatisticsSeriesActivity and StatisticsTableActivity
     * read the same literal string, so the value has to stay in step with them.
     */
    public static final String SPORT_KIND_KEY = "sport-kind";

    private ListView listView;
    private View emptyListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stat_sportkinds);

        this.listView = (ListView) findViewById(android.R.id.list);
        this.emptyListView = findViewById(R.id.list_empty);
        prepareListViewAnimation();
        this.listView.setOnItemClickListener(this);

        StatisticsSportKindsTask task = new StatisticsSportKindsTask(this);
        task.execute();
    }

    /**
     * Shows the empty-state view in place of the list, and hideEmptyListView undoes it; each call
     * sets both views, so after either one exactly one of the two is visible.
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
     * Rows fade in over 50 ms and slide down from one row height above over 100 ms, each row
     * starting half the animation's duration after the previous one.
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item must be a SportKind; the other statistics screens read this extra back
        // with getSerializableExtra.
        SportKind sportKind = (SportKind) parent.getItemAtPosition(position);

        Intent intent = new Intent(this, StatisticsCountriesActivity.class);
        intent.putExtra(SPORT_KIND_KEY, sportKind);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MenuUtil handles the item first; super is consulted only when it declines.
        boolean handled = MenuUtil.menuItemClicked(this, item);
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }
}

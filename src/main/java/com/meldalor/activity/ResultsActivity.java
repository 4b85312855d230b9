/*
 * Shows a list of results loaded by a ResultsTask and filters it by the sport kind picked from a
 * radio group inside a sliding drawer. onSportKindClick opens the drawer, any radio button click
 * closes it, and a change of the checked button maps that button's view id to a ResultsAdapter
 * sport constant, sets it on the list's adapter and reruns its filter. Two static maps link view
 * ids to sport constants and sport constants to delimiter view ids.
 */
package com.meldalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.ResultsAdapter;
import com.meldalor.task.ResultsTask;
import com.meldalor.util.MultiDirectionSlidingDrawer;

import java.util.HashMap;
import java.util.Map;

public class ResultsActivity extends MeldalorActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Radio button view id to the ResultsAdapter sport-kind constant used as the filter id.
     */
    public static Map<Integer, Integer> sportKinds = new HashMap<Integer, Integer>();

    static {
        sportKinds.put(R.id.sport_kinds_all, ResultsAdapter.ALL);
        sportKinds.put(R.id.sport_kinds_football, ResultsAdapter.FOOTBALL);
        sportKinds.put(R.id.sport_kinds_hockey, ResultsAdapter.HOCKEY);
        sportKinds.put(R.id.sport_kinds_volleyball, ResultsAdapter.VOLLEYBALL);
        sportKinds.put(R.id.sport_kinds_tennis, ResultsAdapter.TENNIS);
        sportKinds.put(R.id.sport_kinds_other, ResultsAdapter.OTHER);
        sportKinds.put(R.id.sport_kinds_basketball, ResultsAdapter.BASKETBALL);
    }

    /**
     * Sport constant to delimiter view id; ALL and OTHER have no entry, so lookups for them return
     * null.
     */
    public static Map<Integer, Integer> delimiters = new HashMap<Integer, Integer>();

    static {
        delimiters.put(ResultsAdapter.FOOTBALL, R.id.delimiter_football);
        delimiters.put(ResultsAdapter.HOCKEY, R.id.delimiter_hockey);
        delimiters.put(ResultsAdapter.VOLLEYBALL, R.id.delimiter_volleyball);
        delimiters.put(ResultsAdapter.TENNIS, R.id.delimiter_tennis);
        delimiters.put(ResultsAdapter.BASKETBALL, R.id.delimiter_basketball);
    }

    private ListView list;

    private MultiDirectionSlidingDrawer drawer;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.results);

        list = (ListView) findViewById(R.id.list);
        drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.results_header_drawer);

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        // One listener shared by every radio button, so choosing any sport kind closes the drawer.
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.animateClose();
            }
        };
        // Only RadioButton children get the listener, so other views inside the group are left
        // unchanged.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View childView = radioGroup.getChildAt(i);
            if (childView instanceof RadioButton) {
                childView.setOnClickListener(btnListener);
            }
        }

        new ResultsTask(ResultsActivity.this, list, false, true, false).execute();
    }

    public void onSportKindClick(View view) {
        drawer.animateOpen();
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The cast requires the list's adapter to be a ResultsAdapter.
        ResultsAdapter adapter = (ResultsAdapter) list.getAdapter();
        adapter.setSkFilterId(sportKinds.get(id));
        // Rerunning the filter makes the adapter apply the sport-kind id just set.
        adapter.getFilter().filter("");
    }
}

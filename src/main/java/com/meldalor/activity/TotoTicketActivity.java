/*
 * Shows one ticket: its list plus text fields for sum, calculation time, win sum, won state and
 * registration time. onCreate looks up the views and passes the intent's "marker" extra to
 * TotoTicketTask. The getters hand out those views and return null until onCreate has run. The
 * options menu goes through MenuUtil and falls back to the default handling.
 */
package com.meldalor.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.task.TotoTicketTask;
import com.meldalor.util.MenuUtil;

public class TotoTicketActivity extends MeldalorActivity {
    private ListView listView;
    private TextView sumText;
    private TextView calcTimeText;
    private TextView winSumText;
    private TextView wonText;
    private TextView regTimeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toto_ticket);

        listView = (ListView)findViewById(android.R.id.list);
        sumText = (TextView)findViewById(R.id.toto_ticket_sum);
        calcTimeText = (TextView)findViewById(R.id.toto_ticket_calc_time);
        winSumText = (TextView)findViewById(R.id.toto_ticket_win_sum);
        wonText = (TextView)findViewById(R.id.toto_ticket_won);
        regTimeText = (TextView)findViewById(R.id.toto_ticket_reg_time);

        // Is null if the launching intent has no "marker" extra; it is passed to the task
        // unchanged.
        String marker = getIntent().getStringExtra("marker");
        TotoTicketTask task = new TotoTicketTask(this, marker);
        task.execute();
    }

    /**
     * Each getter returns the view found in onCreate, not a copy.
     */
    public TextView getSumText() {
        return sumText;
    }

    public TextView getCalcTimeText() {
        return calcTimeText;
    }

    public TextView getWinSumText() {
        return winSumText;
    }

    public TextView getWonText() {
        return wonText;
    }

    public TextView getRegTimeText() {
        return regTimeText;
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meldalor_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super is consulted only when MenuUtil did not handle the item.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (! result) {
            result = super.onOptionsItemSelected(item);
        }
        return  result;
    }
}

/*
 * Lists the user's saved subscriptions, read through a SubscriptionDBAdapter that is opened in
 * onCreate and closed in onDestroy. A SubscriptionsFetchTask reads them off the main thread into
 * the volatile events field, then shows either the list with its header or the empty view and sets
 * an OK result that holds the list. A checkbox tap toggles one subscription through
 * SubscriptionUtil, delete-all clears every check mark and the stored rows, and tapping a row
 * opens the live quotes for that event and closes this screen. The fetch and onDestroy lock on the
 * activity, so the helper is not closed during a read.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.meldalor.R;
import com.meldalor.activity.core.MeldalorActivity;
import com.meldalor.adapter.SubscriptionAdapter;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.subscription.SubscriptionUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class displays and maintains user's subscribtions to live event lines.
 */
public class SubscriptionActivity extends MeldalorActivity implements AdapterView.OnItemClickListener {

    /**
     * The list and its header are shown together when there is at least one subscription; the
     * empty view is shown otherwise.
     */
    private ListView listView;
    private View headerView;
    private View emptyView;

    /**
     * Volatile because it is written on the task's background thread and read on the main thread
     * in the click handlers.
     */
    private volatile List<Event> events;

    /**
     * Set to null in onDestroy; the fetch checks for null under the same lock.
     */
    private SubscriptionDBAdapter dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subscriptions);

        listView = (ListView) findViewById(android.R.id.list);

        // The field starts null, so a new instance opens its helper here; an SQLException is
        // rethrown unchecked and fails creation.
        if (dbHelper == null) {
            dbHelper = new SubscriptionDBAdapter(this);
            try {
                dbHelper.open();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

        headerView = findViewById(R.id.header_panel);
        emptyView = findViewById(R.id.empty_view);

        listView.setOnItemClickListener(this);

        // Started after the views are looked up, since onPostExecute uses them.
        fillData();
    }

    private void fillData() {
        final SubscriptionsFetchTask task = new SubscriptionsFetchTask();
        task.execute();
    }

    /**
     * Synchronized with the fetch, so the helper is not closed while the fetch reads through it.
     */
    @Override
    protected synchronized void onDestroy() {
        super.onDestroy();

        if (dbHelper  != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public void onDeleteAllClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.info_window_title).setMessage(R.string.subscriptions_delete_all_confirm);
        builder.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The check marks in memory are cleared and the adapter is told to redraw before
                // the stored subscriptions are removed.
                for (Event event : events) {
                    event.setChecked(false);
                }
                ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();

                dbHelper.removeAll();

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void onCheckboxClick(View view) {
        // The view's tag is read as the Event for that row, and its checked flag is flipped before
        // the database is changed.
        final Event event = (Event) view.getTag();
        final boolean subscribe = !event.isChecked();
        event.setChecked(subscribe);
        if (subscribe) {
            // A subscribe call gets the whole event, while an unsubscribe call gets only its id.
            SubscriptionUtil.subscribe(this, dbHelper, event);
        } else {
            SubscriptionUtil.unsubscribe(this, dbHelper, event.getId());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final Event event = (Event) adapterView.getItemAtPosition(position);
        final Intent intent = new Intent(this, QuotesActivity.class);
        intent.putExtra("line-event", event);
        // The quotes screen is always opened for the live line type, and finish then closes this
        // screen.
        intent.putExtra("line-type", LineType.LIVE);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.meldalor_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the first back press is handled here; repeats while the key is held go to the base
        // class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackButtonPressed();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Invoked when back button is pressed.
     */
    private void onBackButtonPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // MenuUtil is asked first; only an item it does not handle reaches the base class.
        boolean result = MenuUtil.menuItemClicked(this, item);
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        headerView.setVisibility(View.VISIBLE);
    }

    private class SubscriptionsFetchTask extends AsyncTask<Void, Void, List<Event>> {

        @Override
        protected List<Event> doInBackground(Void... params) {
            // The helper is gone once the activity was destroyed before the fetch ran, and the
            // empty view is then shown on the closed screen.
            synchronized (SubscriptionActivity.this) {
                if (dbHelper != null) {
                    events = dbHelper.fetchSubscriptions();
                }
            }
            return events;
        }

        @Override
        protected void onPostExecute(List<Event> events) {
            // A null or empty list shows the empty view and sets no result.
            if ((events != null) && (events.size() > 0)) {
                SubscriptionAdapter adapter = new SubscriptionAdapter(SubscriptionActivity.this, events);
                listView.setAdapter(adapter);
                Intent intent = new Intent();
                // The events are passed back under the "line-event" key, together with RESULT_OK.
                intent.putExtra("line-event", (ArrayList<Event>) events);
                setResult(Activity.RESULT_OK, intent);

                showListView();
            } else {
                showEmptyView();
            }
        }
    }
}

/*
 * Lists the events for the sport ids and line type passed in the starting intent, loading them
 * with EventsTask, and keeps each event's subscription checkbox in step with
 * SubscriptionDBAdapter. onCreate opens the subscription database, sets up list clicks and
 * right-aligned controls, reads the line type and time-filter index, and starts the first load
 * through refreshList. Tapping an event opens QuotesActivity for a result. Results from
 * QuotesActivity or from the subscription screen copy checked states back onto the matching list
 * items by event id.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.meldalor.R;
import com.meldalor.database.SubscriptionDBAdapter;
import com.meldalor.model.Event;
import com.meldalor.model.LineType;
import com.meldalor.task.EventsTask;
import com.meldalor.util.LineItemViewHolder;
import com.meldalor.util.MenuUtil;
import com.meldalor.util.subscription.SubscriptionUtil;

import java.sql.SQLException;
import java.util.ArrayList;

public class EventsActivity extends BaseEntityActivity {

    /**
     * Request code for QuotesActivity; onActivityResult reads one returned event under it.
     */
    public static final int QUOTES_ACTIVITY_CODE = 777;

    private View slidingPanelView;

    private SubscriptionDBAdapter dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failed open is rethrown unchecked, so the screen does not start without its
        // subscription database.
        if (dbHelper == null) {
            dbHelper = new SubscriptionDBAdapter(this);
            try {
                dbHelper.open();
            } catch (SQLException sqle) {
                throw new RuntimeException(sqle);
            }
        }

        listView.setOnItemClickListener(this);
        filterBtn.setVisibility(View.GONE);

        slidingPanelView = findViewById(R.id.sliding_panel);

        // Both the open-lines button and the sliding panel are pinned to the parent's right edge.
        RelativeLayout.LayoutParams openLinesButtonLayout = (RelativeLayout.LayoutParams)openLinesButton.getLayoutParams();
        openLinesButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openLinesButton.setLayoutParams(openLinesButtonLayout);

        RelativeLayout.LayoutParams slidingPanelLayout = (RelativeLayout.LayoutParams)slidingPanelView.getLayoutParams();
        slidingPanelLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        slidingPanelView.setLayoutParams(slidingPanelLayout);

        Intent intent = getIntent();

        LineType lineType = (LineType)intent.getSerializableExtra("line-type");

        // Index into timeFilter, defaulting to 0 when the extra is absent; the same index is used
        // for every later load.
        appliedTimeFilterIndex = intent.getIntExtra("line-applied-time-filter", 0);

        timeFilterDialog = createTimeFilterDialog(appliedTimeFilterIndex);

        selectLineType(lineType);

        setLineType(lineType);

        refreshList(lineType);
    }

    @Override
    public void onCheckboxClick(View checkbox) {
        super.onCheckboxClick(checkbox);

        LineItemViewHolder holder = (LineItemViewHolder)checkbox.getTag();
        Event entity = (Event)holder.getEntity();

        if (entity.isChecked()) {
            SubscriptionUtil.subscribe(this, dbHelper, entity);
        } else {
            SubscriptionUtil.unsubscribe(this, dbHelper, entity.getId());
        }
    }

    @Override
    protected void refreshList(LineType lineType) {
        // Loads with false as the fourth argument; the periodic task from getUpdateTask passes
        // true instead.
        task = new EventsTask(this, getSportIds(), lineType, false, timeFilter[appliedTimeFilterIndex]);
        task.execute();
    }

    /**
     * Requires a non-empty entity-id array in the intent. A missing or empty array throws
     * IllegalStateException, which reaches both refreshList and the update task.
     */
    private int[] getSportIds() {
        Intent intent = getIntent();
        int[] sportIds = intent.getIntArrayExtra("entity-id");

        if (sportIds == null || sportIds.length == 0) {
            throw new IllegalStateException("No sport ids in intent");
        }

        return sportIds;
    }

    @Override
    public Runnable getUpdateTask() {
        return new Runnable() {
            @Override
            public void run() {
                // lineType and the filter index are read when the runnable runs, not when it is
                // created.
                task = new EventsTask(EventsActivity.this, getSportIds(), lineType, true, timeFilter[appliedTimeFilterIndex]);
                task.execute();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){
        Object element = parent.getItemAtPosition(position);
        // Rows that are not Events are ignored. An event opens the next screen with the event and
        // the current line type, and a result is expected under QUOTES_ACTIVITY_CODE.
        if (element instanceof Event) {
            Event entity = (Event)element;

            Intent intent = new Intent(this, getNextActivityClass());

            intent.putExtra("line-event", entity);
            intent.putExtra("line-type", getLineType());

            startActivityForResult(intent, QUOTES_ACTIVITY_CODE);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        BaseAdapter adapter = (BaseAdapter)listView.getAdapter();

        // QuotesActivity returns one event under line-event, while the subscription screen returns
        // an ArrayList of them under the same key. Either way, matching rows take the returned
        // checked state and the list is redrawn once.
        if (resultCode == RESULT_OK && requestCode == QUOTES_ACTIVITY_CODE) {
            Event entity = (Event)intent.getSerializableExtra("line-event");
            if (entity != null && adapter != null) {
                refreshSubscription(adapter, entity);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == RESULT_OK && requestCode == MenuUtil.SUBSCRIPTION_ACTIVITY_CODE) {
            ArrayList<Event> checkedEntities = (ArrayList<Event>)intent.getSerializableExtra("line-event");
            if (checkedEntities != null && adapter != null) {
                for (Event entity : checkedEntities) {
                    refreshSubscription(adapter, entity);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Linear search by id that stops at the first matching Event row; an id not in the list
     * changes nothing.
     */
    private void refreshSubscription(BaseAdapter adapter, Event entity) {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object element = adapter.getItem(i);
                if (element instanceof Event) {
                    Event eventFromList = (Event) element;
                    if (eventFromList.getId() == entity.getId()){
                        eventFromList.setChecked(entity.isChecked());
                        return;
                    }
                }
            }
        }
    }

    @Override
    public Class<? extends Activity> getNextActivityClass() {
        return QuotesActivity.class;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate and drops the reference.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

}

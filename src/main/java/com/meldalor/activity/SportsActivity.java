/*
 * Lists sports for the sport kinds and line type passed in the intent, loading them through a
 * SportsTask with the applied time filter. onCreate reads the line type and filter index from the
 * intent before building the time-filter dialog, so the dialog shows the index carried over from
 * the previous screen. Missing line type or sport kind ids throw IllegalStateException, both at
 * start and on every update run.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.meldalor.model.LineType;
import com.meldalor.task.SportsTask;

public class SportsActivity extends BaseEntityActivity {

    private Runnable updateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LineType lineType = getLineTypeFromIntent();
        // Defaults to the first filter, index 0, when the intent carries no index.
        appliedTimeFilterIndex = getIntent().getIntExtra("line-applied-time-filter", 0);
        timeFilterDialog = createTimeFilterDialog(appliedTimeFilterIndex);
        selectLineType(lineType);
        setLineType(lineType);
        refreshList(lineType);
    }

    @Override
    public Class<? extends Activity> getNextActivityClass() {
        return EventsActivity.class;
    }

    @Override
    protected void refreshList(LineType lineType) {
        // The false flag separates this first load from the update Runnable, which passes true.
        task = new SportsTask(SportsActivity.this, getSportKindIds(), lineType, false, timeFilter[appliedTimeFilterIndex]);
        task.execute();
    }

    private LineType getLineTypeFromIntent() {
        LineType lineType = (LineType) getIntent().getSerializableExtra("line-type");
        if (lineType == null) {
            throw new IllegalStateException("No line type in intent extra");
        }
        return lineType;
    }

    private int[] getSportKindIds() {
        // Requires a non-empty int array under "entity-id"; it is read from the intent again on
        // every call.
        int[] sportKindIds = getIntent().getIntArrayExtra("entity-id");
        if (sportKindIds == null || sportKindIds.length == 0) {
            throw new IllegalStateException("This activity MUST be invoked with sport kind ids in intent");
        }
        return sportKindIds;
    }

    @Override
    public Runnable getUpdateTask() {
        // Created once; each run builds a new SportsTask, so a missing "entity-id" array also
        // throws during updates.
        if (updateTask == null) {
            updateTask = new Runnable() {
                @Override
                public void run() {
                    task = new SportsTask(SportsActivity.this, getSportKindIds(), lineType, true, timeFilter[appliedTimeFilterIndex]);
                    task.execute();
                }
            };
        }
        return updateTask;
    }
}

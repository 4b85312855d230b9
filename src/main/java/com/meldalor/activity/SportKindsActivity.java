/*
 * Lists sport kinds for the line type passed in the intent under "line-type", loading them through
 * a SportKindsTask with the currently applied time filter. onCreate records the line type, builds
 * the time-filter dialog and loads the list, and getUpdateTask gives a reusable Runnable that
 * reloads the list with the task's flag set to true.
 */
package com.meldalor.activity;

import android.app.Activity;
import android.os.Bundle;

import com.meldalor.model.LineType;
import com.meldalor.task.SportKindsTask;

public class SportKindsActivity extends BaseEntityActivity {

    private Runnable updateTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LineType lineType = (LineType) getIntent().getSerializableExtra("line-type");
        setLineType(lineType);
        selectLineType(lineType);
        // appliedTimeFilterIndex is not read from the intent here, so the dialog starts from the
        // inherited field's current value.
        timeFilterDialog = createTimeFilterDialog(appliedTimeFilterIndex);
        refreshList(lineType);
    }

    @Override
    protected void refreshList(LineType lineType) {
        task = new SportKindsTask(this, lineType, false, timeFilter[appliedTimeFilterIndex]);
        task.execute();
    }

    @Override
    public Class<? extends Activity> getNextActivityClass() {
        return SportsActivity.class;
    }

    @Override
    public Runnable getUpdateTask() {
        // Built once and reused; each run creates a new SportKindsTask and reads lineType and the
        // filter index at that moment.
        if (updateTask == null) {
            updateTask = new Runnable() {
                @Override
                public void run() {
                    task = new SportKindsTask(SportKindsActivity.this, lineType, true, timeFilter[appliedTimeFilterIndex]);
                    task.execute();
                }
            };
        }
        return updateTask;
    }
}

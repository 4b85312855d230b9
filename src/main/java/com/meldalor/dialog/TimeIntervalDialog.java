/*
 * Lets the user pick a from time and a to time of day and reports them as two Dates through an
 * optional listener. onCreate builds a full-width dialog with two pickers. The OK button combines
 * each picker's hour and minute with the current date, calls the listener if one is set and then
 * dismisses. The listener is read only on click, so setListener works before or after the dialog
 * is shown.
 */
package com.meldalor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TimePicker;

import com.meldalor.R;

import java.util.Calendar;
import java.util.Date;

public class TimeIntervalDialog extends Dialog {

    private final Activity context;

    private TimePicker fromPicker;
    private TimePicker toPicker;
    private OnDateIntervalSetListener listener;

    public interface OnDateIntervalSetListener {
        void onDateSet(Date from, Date to);
    }

    public TimeIntervalDialog(Activity context) {
        super(context);
        this.context = context;
    }

    public void setListener(OnDateIntervalSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_interval_dialog);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Stretches the dialog window to the full parent width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        setTitle(context.getString(R.string.time_interval_dialog_title));

        fromPicker = (TimePicker) findViewById(R.id.from_picker);
        toPicker = (TimePicker) findViewById(R.id.to_picker);

        Button okBtn = (Button) findViewById(R.id.ok_button);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the current moment, so the date, seconds and milliseconds come from
                // now and only the hour and minute are replaced.
                Calendar cal = Calendar.getInstance();

                cal.set(Calendar.HOUR_OF_DAY, fromPicker.getCurrentHour());
                cal.set(Calendar.MINUTE, fromPicker.getCurrentMinute());
                Date from = cal.getTime();

                // Reuses the same Calendar; getTime already produced a separate Date for from, so
                // these sets do not change it. No ordering check or day roll is done, so 22:00 to
                // 06:00 gives a to earlier than from on the same day.
                cal.set(Calendar.HOUR_OF_DAY, toPicker.getCurrentHour());
                cal.set(Calendar.MINUTE, toPicker.getCurrentMinute());
                Date to = cal.getTime();

                if (listener != null) {
                    listener.onDateSet(from, to);
                }

                dismiss();
            }
        });
    }

}
